/*
 * Mirrors the AdMob listener for the Facebook interstitial. A load marks Facebook ready and allows
 * showing. An error or a dismissal clears the flag, allows showing only while AdMob has an ad, and
 * queues message 4 to build a new ad after 60 000 ms. Only a dismissal restarts the display delay.
 */
package ads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

public class FacebookListener implements InterstitialAdListener {
    public final InterstitialManager manager;

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
        manager.facebookLoaded = true;
        manager.canShow = true;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        manager.facebookLoaded = false;
        manager.canShow = manager.admobLoaded;
        manager.handler.sendEmptyMessageDelayed(4, 60000L);
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        manager.facebookLoaded = false;
        manager.canShow = manager.admobLoaded;
        manager.resetDelay();
        manager.handler.sendEmptyMessageDelayed(4, 60000L);
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    public FacebookListener(InterstitialManager manager) {
        this.manager = manager;
    }
}
