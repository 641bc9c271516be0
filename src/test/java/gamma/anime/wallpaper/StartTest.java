/*
 * Checks the start path: LaunchPage reads the settings from the WallpaperServer, writes the
 * database, finishes and starts TabsPage, whose grids sort by id when online. With the server
 * stopped beforehand, the app stays offline and both grids sort randomly, yet still fill nine
 * thumbnails from the database.
 */
package gamma.anime.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import config.AppConfig;
import gamma.anime.wallpaper.show.page.LaunchPage;
import gamma.anime.wallpaper.show.page.TabsPage;

public class StartTest extends AppTestCase {

    @Test
    public void startReadsSettingsFromAServerAndOpensTheMainScreen() throws Exception {
        ActivityController<LaunchPage> launch = Robolectric.buildActivity(LaunchPage.class).setup();
        Intent intent = nextStarted(launch.get());

        assertEquals(TabsPage.class.getName(), intent.getComponent().getClassName());
        assertTrue(launch.get().isFinishing());
        assertEquals(1, AppConfig.settings.appOnline);
        assertEquals("support@example.com", AppConfig.settings.email);
        String[] servers = context().getResources().getStringArray(R.array.wallpaper_servers);
        assertTrue(server.requests.contains("settings/settings.php"));
        // The chosen server address ends with the test server's port, so the app picked that entry
        // of wallpaper_servers.
        assertTrue(servers[AppConfig.serverIndex].endsWith(":" + PORT + "/"));
        assertTrue(context().getDatabasePath("gamma.db").length() > 0);
        // A grid thumbnail narrower than a third of the screen leaves room for three columns.
        assertTrue(AppConfig.gridThumbWidth < AppConfig.screenWidth / 3);

        TabsPage page = Robolectric.buildActivity(TabsPage.class, intent).setup().get();
        assertEquals("id", page.newestPaging.sortColumn);

        // a rotated start page keeps one paging, which opens the main screen again
        LaunchPage rotated = launch.recreate().get();
        assertEquals(1, rotated.getSupportFragmentManager().getFragments().size());
        // The recreated page finishes through its paging rather than at once, so this waits
        // instead of asserting.
        waitFor(rotated::isFinishing);
    }

    @Test
    public void withNoServerAnsweringTheMainScreenOpensOfflineInRandomOrder() throws Exception {
        // Stopped before LaunchPage runs, so no settings can be read at all.
        server.stop();
        Intent intent = nextStarted(Robolectric.buildActivity(LaunchPage.class).setup().get());

        TabsPage page = Robolectric.buildActivity(TabsPage.class, intent).setup().get();
        assertEquals(0, AppConfig.settings.appOnline);
        assertEquals("RANDOM()", page.newestPaging.sortColumn);
        assertEquals("RANDOM()", page.hottestPaging.sortColumn);
        // Random order gives no fixed list, so only the count of nine is checked.
        waitFor(() -> BrowseTest.shown(page.newestPaging).size() == 9);
    }
}
