/*
 * Robolectric tests of the ad flow: the interstitial after a successful Set, how showInterstitial
 * picks a network, the fallback to the self banner, and ThumbHelper's banner order. record swaps
 * the manager's AdHandler for one that only collects message codes. The tests therefore see which
 * network was asked to show without any ad appearing: code 3 follows a loaded AdMob ad and 5 a
 * loaded Facebook one. Each test starts from AppTestCase's reset state and its local server.
 */
package gamma.anime.wallpaper;

import static android.os.Looper.getMainLooper;
import static java.time.Duration.ofSeconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ads.AdHandler;
import ads.AdmobListener;
import ads.FacebookListener;
import ads.InterstitialManager;
import config.AppConfig;
import gamma.anime.wallpaper.element.EleSelfBn;
import gamma.anime.wallpaper.show.page.TabsPage;
import gamma.anime.wallpaper.show.page.XPage;
import gamma.anime.wallpaper.show.paging.XPaging;
import wallpaper.app.core.media.thumbs.ThumbHelper;

/**
 * Facebook fails each load 0.5 s later on the main looper's clock, which these tests move on.
 * AdMob fails by its 60 s timeout in a run's first test only: the stand-in leaves its banner off.
 */
public class AdsTest extends AppTestCase {

    /** Replaces the manager's handler with one that records the codes. */
    static List<Integer> record(InterstitialManager manager) {
        // Messages sent before record runs are not captured, since the handler is swapped at this
        // point.
        List<Integer> codes = new ArrayList<>();
        manager.handler = new AdHandler(manager) {
            @Override
            public void handleMessage(Message msg) {
                // Only msg.what is kept; nothing is dispatched, so no ad appears.
                codes.add(msg.what);
            }
        };
        return codes;
    }

    static void set(XPage x) throws Exception {
        // The count is taken before the click, so an older toast cannot satisfy the wait below.
        int toasts = ShadowToast.shownToastCount();
        x.findViewById(R.id.x_set).performClick();
        // Waits for both the flag to clear and a new toast, because finishAction clears the flag
        // and shows the toast in the same posted runnable.
        waitFor(() -> !XPaging.actionPending && ShadowToast.shownToastCount() > toasts);
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSetShowsTheLoadedAdmobInterstitialOnlyOnceTheDelayHasPassed() throws Exception {
        TabsPage page = startApp();
        List<Integer> codes = record(InterstitialManager.instance);
        // Marks an AdMob interstitial as loaded without any network; delayPassed allows it to
        // show.
        new AdmobListener(InterstitialManager.instance).onAdLoaded();
        InterstitialManager.delayPassed = true;
        RecyclerView grid = page.newestPaging.recyclerView;
        // Waits for a full page of 9 Newest thumbnails from the server and for the grid to lay out
        // a child that can be clicked.
        waitFor(() -> page.newestPaging.thumbnailAdapter.getItemCount() == 9 && grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.a_thumb_view).performClick();
        // Robolectric does not start the next activity itself, so XPage is built from the intent
        // the click produced.
        XPage x = Robolectric.buildActivity(XPage.class, nextStarted(page)).setup().get();

        set(x);
        // One Set with delayPassed gives exactly one code 3.
        assertEquals(Arrays.asList(3), codes);
        InterstitialManager.delayPassed = false;
        set(x);
        // With delayPassed false the second Set adds nothing; the list still holds the single 3.
        assertEquals(Arrays.asList(3), codes);
    }

    @Test
    public void showInterstitialPicksTheNetworkByLoadedAdsAndOrder() {
        // Built on the reset settings, where the interstitial order starts as AdMob first.
        InterstitialManager manager = InterstitialManager.getInstance(context());
        List<Integer> codes = record(manager);
        InterstitialManager.delayPassed = true;
        InterstitialManager.showInterstitial(); // none loaded
        new FacebookListener(manager).onAdLoaded(null);
        InterstitialManager.showInterstitial(); // Facebook only
        new AdmobListener(manager).onAdLoaded();
        InterstitialManager.showInterstitial(); // both, AdMob first
        AppConfig.settings.profitInterstitialOrder = 1;
        InterstitialManager.showInterstitial(); // both, Facebook first
        new FacebookListener(manager).onError(null, null);
        InterstitialManager.showInterstitial(); // AdMob only
        // Idling delivers the queued messages before the check.
        shadowOf(getMainLooper()).idle();
        // Trace: none loaded adds nothing, then Facebook only gives 5, both with AdMob first gives
        // 3, both with Facebook first gives 5, and AdMob alone after the Facebook error gives 3.
        assertEquals(Arrays.asList(5, 3, 5, 3), codes);
    }

    @Test
    public void aThumbnailsPageShowsTheSelfBannerOnceTheAdNetworksFail() throws Exception {
        TabsPage page = startApp();
        ViewGroup banner = page.newestPaging.thumbHelper.bannerLayout;
        // The server's settings must have turned the Facebook banner on, or the fallback below
        // would not be tested.
        assertNotNull(page.newestPaging.thumbHelper.facebookView);
        waitFor(() -> {
            // One second per pass covers each 0.5 s Facebook failure; the loop ends when the self
            // banner's title appears.
            shadowOf(getMainLooper()).idleFor(ofSeconds(1));
            return banner.findViewById(R.id.self_bn_title) != null;
        });
        CharSequence title = ((TextView) banner.findViewById(R.id.self_bn_title)).getText();
        EleSelfBn selfBn = null;
        // The banner is random, so the entry is found by its title; if titles repeat, the last
        // match wins.
        for (EleSelfBn each : AppConfig.settings.selfAdList) if (each.title.contentEquals(title)) selfBn = each;
        assertEquals(selfBn.content, ((TextView) banner.findViewById(R.id.self_bn_content)).getText().toString());
        String icon = "icons/" + selfBn.pkg + ".png";
        // The icon request reaches the server on another thread, so it is waited for too.
        waitFor(() -> server.requests.contains(icon));

        // After the fallback the self banner is the layout's only child.
        banner.getChildAt(0).performClick();
        Intent intent = nextStarted(page);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + selfBn.pkg, intent.getDataString());
    }

    /**
     * Builds a helper on a freshly inflated grid layout, outside any page, using whatever
     * AppConfig.settings the test has set.
     */
    static ThumbHelper startBanner() {
        ThumbHelper helper = new ThumbHelper(context(),
                LayoutInflater.from(context()).inflate(R.layout.paging_thumbnails_grid, null), 0);
        helper.start();
        return helper;
    }

    @Test
    public void theBannersAreTriedInProfitBnOrderEachAfterTheOneBeforeFails() {
        // Both networks are switched on by hand; profitBnOrder stays at the reset value, which
        // puts AdMob first.
        AppConfig.settings.profitBnAdmobOn = 1;
        AppConfig.settings.profitBnFbOn = 1;
        ThumbHelper admobFirst = startBanner();
        assertEquals(admobFirst.admobView, admobFirst.bannerLayout.getChildAt(0));
        // Calling the listener directly fails AdMob at once, without its timeout.
        admobFirst.admobView.getAdListener().onAdFailedToLoad(0);
        assertEquals(admobFirst.facebookView, admobFirst.bannerLayout.getChildAt(0));

        AppConfig.settings.profitBnOrder = 1;
        ThumbHelper facebookFirst = startBanner();
        assertEquals(facebookFirst.facebookView, facebookFirst.bannerLayout.getChildAt(0));
        // The one-second idle lets the Facebook load fail after 0.5 s, which hands the layout to
        // AdMob.
        shadowOf(getMainLooper()).idleFor(ofSeconds(1));
        assertEquals(facebookFirst.admobView, facebookFirst.bannerLayout.getChildAt(0));
    }
}
