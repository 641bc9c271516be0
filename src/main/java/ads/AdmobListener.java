/*
 * Keeps InterstitialManager's flags in step with AdMob interstitial events. A load marks AdMob
 * ready and allows showing. A close or a failure clears AdMob's flag, leaves showing allowed only
 * if Facebook has an ad, and queues message 0 to reload one minute later. Only a close restarts
 * the display delay.
 */
package ads;

import com.google.android.gms.ads.AdListener;

public class AdmobListener extends AdListener {
    public final InterstitialManager manager;

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        manager.admobLoaded = false;
        if (manager.facebookLoaded) {
            manager.canShow = true;
        } else {
            manager.canShow = false;
        }
        manager.resetDelay();
        manager.handler.sendEmptyMessageDelayed(0, 60000L);
    }

    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        manager.admobLoaded = false;
        if (manager.facebookLoaded) {
            manager.canShow = true;
        } else {
            manager.canShow = false;
        }
        manager.handler.sendEmptyMessageDelayed(0, 60000L);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        manager.admobLoaded = true;
        manager.canShow = true;
    }

    public AdmobListener(InterstitialManager manager) {
        super();
        this.manager = manager;
    }
}
