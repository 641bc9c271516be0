/*
 * Drives the main screen's Newest and Hottest grids against the WallpaperServer and the app's
 * database, reading what a grid holds straight from its adapter. Tests open the app, then switch
 * tabs or press the paging buttons, and each helper idles the main looper so posted work lands
 * before the next check. One test stops the server and fills the database itself to page through
 * 118 rows. Another starts with the server down, restarts it and runs a sync, then checks the
 * stored rows and the reordered grids.
 */
package gamma.anime.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.shared.core.ToolStartTask;
import config.AppConfig;
import database.WallpaperDao;
import gamma.anime.wallpaper.element.EleWallPP;
import gamma.anime.wallpaper.show.page.LaunchPage;
import gamma.anime.wallpaper.show.page.TabsPage;
import gamma.anime.wallpaper.show.paging.TabSuperPaging;
import stubs.WallpaperServer;

/** Browsing the tabs, paging through a grid, and the sync at main-screen start. */
public class BrowseTest extends AppTestCase {

    /**
     * Names follow the catalogue's pattern, with the id zero-padded to at least two digits:
     * files(4, 22) gives anime_04.png and anime_22.png, while 101 stays anime_101.png. The list
     * keeps the order of the ids, which is the order the grids are compared in.
     */
    static List<String> files(int... ids) {
        List<String> files = new ArrayList<>();
        for (int id : ids) {
            files.add(String.format("anime_%02d.png", id));
        }
        return files;
    }

    /**
     * Gives the file names in the adapter's order, or an empty list while the adapter or its photo
     * list is still null, so it can be polled before the paging has loaded anything.
     */
    static List<String> shown(TabSuperPaging paging) {
        List<String> files = new ArrayList<>();
        if (paging.thumbnailAdapter != null && paging.thumbnailAdapter.photos != null) {
            for (EleWallPP photo : paging.thumbnailAdapter.photos) {
                files.add(photo.file);
            }
        }
        return files;
    }

    static void waitShown(TabSuperPaging paging, List<String> expected) throws Exception {
        // List.equals checks order and size as well as names, so a grid holding the right nine in
        // a different order keeps waiting.
        waitFor(() -> expected.equals(shown(paging)));
    }

    /** Clicks a paging button and waits until the paging's task has run. */
    static void click(TabSuperPaging paging, boolean next) throws Exception {
        (next ? paging.nextButton : paging.prevButton).performClick();
        // get() blocks this thread until the empty task has run on the paging's executor. Idling
        // the main looper afterwards runs whatever the finished task posted, so the adapter holds
        // the new page when the caller reads it.
        paging.executor.submit(() -> null).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void selectTab(TabsPage page, int index) {
        page.tabLayout.getTabAt(index).select();
        // Selecting the tab only queues the listener work on the main looper; idling runs it
        // before the caller waits on the grid.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reads the settings from the server, then opens the main screen with the server down. */
    TabsPage startWithServerDown() throws Exception {
        Intent intent = nextStarted(Robolectric.buildActivity(LaunchPage.class).setup().get());
        // Stopping here, after LaunchPage is done but before TabsPage is built, keeps the main
        // screen from reaching the server, so its grids come from the database alone.
        server.stop();
        return Robolectric.buildActivity(TabsPage.class, intent).setup().get();
    }

    @Test
    public void tabsShowNineThumbnailsFromTheServerSortedWithinTheLimits() throws Exception {
        TabsPage page = startApp();
        // maxId reaching 30 shows the newest rows are stored, and the hottest reload flag must
        // also be set before the Hottest tab is checked.
        waitFor(() -> WallpaperDao.getInstance(context()).maxId() == 30 && AppConfig.hottestReloadPending);

        // Hottest is not ordered by id, so its nine ids are out of numeric order.
        selectTab(page, 1);
        waitShown(page.hottestPaging, files(15, 4, 22, 8, 26, 1, 24, 10, 19));
        selectTab(page, 0);
        // Id 25 is not among the nine, so the newest page runs from 30 down to 21 with that one
        // gap.
        List<String> newest = files(30, 29, 28, 27, 26, 24, 23, 22, 21);
        waitShown(page.newestPaging, newest);
        // Each thumbnail of the newest page must have been fetched from the server, whose request
        // log holds paths without the leading slash, hence thumb/ plus the file name.
        waitFor(() -> {
            for (String file : newest) {
                if (!server.requests.contains("thumb/" + file)) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void pagingMovesNineAtATimeAcrossChunksAndStopsAtBothEnds() throws Exception {
        Intent intent = nextStarted(Robolectric.buildActivity(LaunchPage.class).setup().get());
        server.stop();
        // Ids 101 to 200 sit above every stored id, so they fill the first 100 rows of the newest
        // order: 11 full pages of 9 and the first row of a twelfth.
        for (int id = 101; id <= 200; id++) {
            EleWallPP wallPP = new EleWallPP();
            wallPP.id = id;
            wallPP.file = String.format("anime_%02d.png", id);
            WallpaperDao.getInstance(context()).insertWallpaper(wallPP);
        }
        TabSuperPaging newest = Robolectric.buildActivity(TabsPage.class, intent).setup().get().newestPaging;
        List<String> first = files(200, 199, 198, 197, 196, 195, 194, 193, 192);
        waitShown(newest, first);

        // Previous on the first page leaves it unchanged.
        click(newest, false);
        assertEquals(first, shown(newest));
        click(newest, true);
        assertEquals(files(191, 190, 189, 188, 187, 186, 185, 184, 183), shown(newest));
        click(newest, false);
        assertEquals(first, shown(newest));

        // Twelve clicks from the first page reach page index 12, rows 108 to 116 counted from
        // zero. Ids 200 to 101 fill rows 0 to 99, then the stored ids continue from 20 down, with
        // 7 and 14 absent.
        for (int page = 1; page <= 12; page++) {
            click(newest, true);
        }
        // page 12 starts the second 108-row chunk
        List<String> twelfth = files(11, 10, 9, 8, 6, 5, 4, 3, 2);
        assertEquals(twelfth, shown(newest));
        // The first click shows row 117, the lone id 1. The second finds no further rows and
        // leaves that page in place.
        click(newest, true);
        click(newest, true);
        assertEquals(files(1), shown(newest));
        click(newest, false);
        assertEquals(twelfth, shown(newest));
        click(newest, false);
        // Page index 11 holds rows 99 to 107: 101, the last inserted id, followed by the first
        // eight stored ids.
        assertEquals(files(101, 20, 19, 18, 17, 16, 15, 13, 12), shown(newest));
    }

    @Test
    public void syncStoresNewWallpapersAndCountsAndTheTabsReloadOnTheirNextResume() throws Exception {
        TabsPage page = startWithServerDown();
        // Settings were read while the server was up, so the grid keeps descending id order even
        // with the server down; 20 is the highest id stored before the sync.
        waitShown(page.newestPaging, files(20, 19, 18, 17, 16, 15, 13, 12, 11));
        selectTab(page, 1);
        waitShown(page.hottestPaging, files(15, 4, 8, 1, 10, 19, 6, 12, 17));
        selectTab(page, 0);

        // A stopped HttpServer cannot be started again, so a new WallpaperServer is built on the
        // same port, reading its data from the stubs folder afresh.
        server = new WallpaperServer(PORT, Paths.get("stubs"));
        server.start();
        new ToolStartTask(MyCustomTool.getInstance(), page).run();
        MyCustomTool.getInstance().syncWallpapers(page, "downloads", "All", 0, "tag3");
        // The flag only marks the grids for reloading; the new orders show up after the tab
        // switches below.
        waitFor(() -> AppConfig.hottestReloadPending);

        WallpaperDao dao = WallpaperDao.getInstance(context());
        // The three values are compared as one list so that a failure reports all of them: the row
        // count after the sync and the downloads stored for two files.
        assertEquals(Arrays.asList(29, 612, 505), Arrays.asList(count(dao, "SELECT COUNT(*) FROM wallpp"),
                count(dao, "SELECT downloads FROM wallpp WHERE file = 'anime_15.png'"),
                count(dao, "SELECT downloads FROM wallpp WHERE file = 'anime_22.png'")));

        selectTab(page, 1);
        waitShown(page.hottestPaging, files(15, 4, 22, 8, 26, 1, 24, 10, 19));
        selectTab(page, 0);
        waitShown(page.newestPaging, files(30, 29, 28, 27, 26, 24, 23, 22, 21));
    }

    /**
     * Reads column 0 of the first row. The cursor starts before the first row, so moveToNext is
     * required, and a query that returns no row makes getInt throw. The cursor is closed before
     * returning.
     */
    static int count(WallpaperDao dao, String sql) {
        Cursor cursor = dao.database.rawQuery(sql, null);
        cursor.moveToNext();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
