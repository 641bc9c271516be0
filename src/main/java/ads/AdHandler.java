/*
 * Runs interstitial ad actions on the handler's thread according to the message code. It reaches
 * the InterstitialManager through a weak reference, so queued delayed messages do not keep the
 * manager reachable. Every case except 2 does nothing once the manager has been collected. Cases
 * 1, 3 and 5 check the ad's state before acting, so a message that arrives too early or twice is
 * dropped.
 */
package ads;

import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdRequest;

import java.lang.ref.WeakReference;

/**
 * Message codes: 0 loads AdMob, 1 requests an AdMob ad, 2 sets delayPassed, 3 shows AdMob, 4 loads
 * Facebook, 5 shows Facebook.
 */
public class AdHandler extends Handler {
    public WeakReference<InterstitialManager> managerRef;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        InterstitialManager manager = managerRef.get();
        switch (msg.what) {
            case 1:
                // Skips while a request is in flight or an ad is already loaded, so repeated 1
                // messages never stack requests.
                if (manager != null && manager.admobAd != null && !manager.admobAd.isLoading() && !manager.admobAd.isLoaded()) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    manager.admobAd.loadAd(adRequest);
                }
                break;
            case 3:
                if (manager == null) {
                    break;
                }
                if (manager.admobAd != null && manager.admobAd.isLoaded()) {
                    manager.admobAd.show();
                }
                break;
            case 0:
                if (manager != null) {
                    manager.loadAdmob();
                }
                break;
            case 4:
                if (manager != null) {
                    manager.loadFacebook();
                }
                break;
            case 5:
                // A Facebook ad that is invalidated cannot be shown even though it is loaded, so
                // both checks are needed.
                if (manager != null && manager.facebookAd != null && manager.facebookAd.isAdLoaded() && !manager.facebookAd.isAdInvalidated()) {
                    manager.facebookAd.show();
                }
                break;
            case 2:
                // Needs no manager because delayPassed is static.
                InterstitialManager.delayPassed = true;
                break;
        }
    }

    public AdHandler(InterstitialManager manager) {
        this.managerRef = new WeakReference<>(manager);
    }
}
