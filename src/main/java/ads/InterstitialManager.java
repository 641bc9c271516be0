package ads;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

import config.AppConfig;

/**
 * Shared state for both interstitial networks. The listeners and AdHandler read and write these
 * public fields directly.
 */
public class InterstitialManager {
    /**
     * The volatile field and the second null check inside the lock leave one instance when threads
     * race on first use.
     */
    public static volatile InterstitialManager instance;
    public static InterstitialAd admobAd;
    public static com.facebook.ads.InterstitialAd facebookAd;
    public AdHandler handler;
    public Context context;
    public boolean admobLoaded = false, facebookLoaded = false, canShow = false;
    public static boolean delayPassed;
    public static int reloadDelay = 120000;

    /**
     * Only the context from the first call is kept; later arguments are ignored.
     */
    public static InterstitialManager getInstance(Context context) {
        if (instance == null) {
            synchronized (InterstitialManager.class) {
                if (instance == null) {
                    instance = new InterstitialManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Clears delayPassed, and message 2 sets it again 300 000 ms later. Any pending 2 is removed
     * first, so only one timer runs.
     */
    public void resetDelay() {
        reloadDelay = 300000;
        delayPassed = false;
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, reloadDelay);
    }

    /**
     * The AdMob ad object is created once and reused. Message 1 then skips the request while an ad
     * is loading or already loaded.
     */
    public void loadAdmob() {
        if (admobAd == null) {
            admobAd = new InterstitialAd(context);
            admobAd.setAdUnitId(AppConfig.settings.profitInterstitialAdmob);
            admobAd.setAdListener(new AdmobListener(this));
        }
        handler.sendEmptyMessage(1);
    }

    /**
     * Every load destroys the previous Facebook ad and builds a new one.
     */
    public void loadFacebook() {
        if (facebookAd != null) {
            facebookAd.destroy();
            facebookAd = null;
        }
        facebookAd = new com.facebook.ads.InterstitialAd(context, AppConfig.settings.profitInterstitialFb);
        FacebookListener listener = new FacebookListener(this);
        facebookAd.loadAd(facebookAd.buildLoadAdConfig().withAdListener(listener).build());
    }

    /**
     * Asks for an interstitial once the delay has passed and one can be shown: AdMob's
     * (message 3) when it has one loaded and comes first by profitInterstitialOrder 0, or Facebook
     * has none; Facebook's (message 5) otherwise.
     */
    public static void showInterstitial() {
        InterstitialManager manager = instance;
        if (manager != null && manager.canShow && delayPassed) {
            boolean admob = manager.admobLoaded
                    && (AppConfig.settings.profitInterstitialOrder == 0 || !manager.facebookLoaded);
            manager.handler.sendEmptyMessage(admob ? 3 : 5);
        }
    }

    public InterstitialManager(Context context) {
        this.context = context;
        this.handler = new AdHandler(this);
    }
}
