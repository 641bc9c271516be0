/*
 * Base class of the app's Robolectric tests. Before each test it replaces AppConfig.settings,
 * clears the launch and reload flags and nulls the listed static instances. It then starts a
 * WallpaperServer on PORT that serves the stubs folder, and stops it after the test. The static
 * helpers drive the main looper: waitFor polls a condition, nextStarted waits for an activity's
 * next started intent, and startApp goes from LaunchPage to TabsPage through those two.
 */
package gamma.anime.wallpaper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import ads.InterstitialManager;
import config.AppConfig;
import config.AppPrefs;
import database.WallpaperDao;
import gamma.anime.wallpaper.element.EleSettings;
import gamma.anime.wallpaper.show.page.LaunchPage;
import gamma.anime.wallpaper.show.page.TabsPage;
import gamma.anime.wallpaper.show.paging.FavoritesPaging;
import gamma.anime.wallpaper.show.paging.SearchPaging;
import gamma.anime.wallpaper.show.paging.TabHottestPaging;
import gamma.anime.wallpaper.show.paging.TabNewestPaging;
import gamma.anime.wallpaper.show.paging.TabShufflePaging;
import gamma.anime.wallpaper.show.paging.XPaging;
import stubs.WallpaperServer;

/**
 * Starts the stand-in server on the port that the app's servers name, and clears the app's
 * process-wide state, which Robolectric keeps from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /** The port of the app's servers (wallpaper_servers). */
    public static final int PORT = 8000;
    /**
     * A new server for each test; tests read its requests list to see which paths were asked for.
     */
    public WallpaperServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh EleSettings keeps one test from seeing settings that an earlier launch
        // downloaded.
        AppConfig.settings = new EleSettings();
        AppConfig.serverIndex = 0;
        // Must be false, or LaunchLoader returns without opening the main screen.
        AppConfig.isLaunched = false;
        AppConfig.newestReloadPending = false;
        AppConfig.hottestReloadPending = false;
        // Nulling the static instances keeps objects tied to the previous test's application from
        // surviving into this one.
        WallpaperDao.instance = null;
        AppPrefs.instance = null;
        InterstitialManager.instance = null;
        InterstitialManager.admobAd = null;
        InterstitialManager.facebookAd = null;
        TabNewestPaging.instance = null;
        TabHottestPaging.instance = null;
        TabShufflePaging.instance = null;
        FavoritesPaging.instance = null;
        SearchPaging.instance = null;
        XPaging.instance = null;
        // stubs is resolved against the working directory of the test run.
        server = new WallpaperServer(PORT, Paths.get("stubs"));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Sleeps 20 ms between passes so that network and executor threads make progress while the
        // looper is drained each time; 20 s gives about 1000 passes.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        // fail throws an AssertionError, which ends the test.
        fail("timed out");
    }

    /** The activity that activity started last, waited for. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        // A one-element array lets the anonymous Callable hand the intent out.
        final Intent[] intent = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each call yields the
                // next one.
                intent[0] = shadowOf(activity).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        return intent[0];
    }

    /** Starts the app from LaunchPage and opens the main screen that it starts. */
    public TabsPage startApp() throws Exception {
        // setup takes LaunchPage through create, start and resume; the TabsPage intent that the
        // launch posts is then waited for.
        ActivityController<LaunchPage> launch = Robolectric.buildActivity(LaunchPage.class).setup();
        Intent intent = nextStarted(launch.get());
        return Robolectric.buildActivity(TabsPage.class, intent).setup().get();
    }

    public static android.content.Context context() {
        // The application that Robolectric creates for the current test.
        return RuntimeEnvironment.getApplication();
    }
}
