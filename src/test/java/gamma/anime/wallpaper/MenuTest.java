/*
 * Exercises the main screen's menu and side actions: search, the promoted apps list, rating, mail,
 * the update notice and exiting on a double back press. Dialog-driven actions go through press,
 * which clicks a button of the latest dialog and idles the main looper. Started activities are
 * read back with nextStarted and built from their Intents, often recreated to check that a
 * rotation leaves one fragment. The promoted apps test also restarts the WallpaperServer on a
 * temporary folder to feed it other apps.json bodies.
 */
package gamma.anime.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.List;

import adapters.PromoteAdapter.PromoteViewHolder;
import config.AppConfig;
import gamma.anime.wallpaper.show.page.LaunchPage;
import gamma.anime.wallpaper.show.page.PromoteAppsPage;
import gamma.anime.wallpaper.show.page.SearchPage;
import gamma.anime.wallpaper.show.page.TabsPage;
import stubs.WallpaperServer;

public class MenuTest extends AppTestCase {
    /**
     * A fresh folder for each test holds the data files for the restarted server.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A store link is this prefix followed by a package name.
     */
    static final String STORE = "market://details?id=";

    /** Presses a button of the latest dialog and runs what it posts. */
    static AlertDialog press(int button) {
        // Each action opens a new dialog, so the latest one is the one just shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Idling runs what the button posted, such as starting an activity, before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Searches words through the menu; gives the toast shown, if any. */
    static String search(Activity activity, String words) {
        // Resetting first makes a null return mean that this search showed no toast.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.search_text)).setText(words);
        press(AlertDialog.BUTTON_POSITIVE);
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(int id) {
        return context().getString(id);
    }

    @Test
    public void searchListsTheMatchingWallpapersNewestFirst() throws Exception {
        TabsPage tabs = startApp();
        // An empty query and a single letter are both refused as input.
        assertEquals(text(R.string.toast_input_wrong), search(tabs, ""));
        assertEquals(text(R.string.toast_input_wrong), search(tabs, "a"));
        // A well-formed query with no match toasts instead of opening a page.
        assertEquals(text(R.string.toast_search_no_found), search(tabs, "zzz"));

        // No toast here means the search matched and SearchPage was started.
        assertNull(search(tabs, "a sakura"));
        // a rotation keeps one list of results
        SearchPage page = Robolectric.buildActivity(SearchPage.class, nextStarted(tabs)).setup().recreate().get();
        assertEquals(1, page.getSupportFragmentManager().getFragments().size());
        waitFor(() -> page.searchPaging.thumbnailAdapter.getItemCount() > 0);
        assertEquals(4, page.searchPaging.mode);
        // Three matches in descending id order; the names keep the zero padding, as in
        // anime_09.png.
        assertEquals(List.of("anime_15.png", "anime_09.png", "anime_04.png"),
                page.searchPaging.thumbnailAdapter.photos.stream().map(photo -> photo.file).toList());

        // Searching from SearchPage itself starts another SearchPage for the new words.
        assertNull(search(page, "river"));
        assertEquals(SearchPage.class.getName(), nextStarted(page).getComponent().getClassName());
    }

    @Test
    public void moreAppsListsTheServersOtherApps() throws Exception {
        // Registering a launcher activity for this other package makes the package manager report
        // it as installed.
        ComponentName quotes = new ComponentName("gamma.anime.quotes", "gamma.anime.quotes.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(quotes);
        // The MAIN/LAUNCHER filter lets a launch Intent for that package resolve to this
        // component.
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(quotes, launcher);

        TabsPage tabs = startApp();
        tabs.moreAppLayout.performClick();
        Intent intent = nextStarted(tabs);
        PromoteAppsPage page = Robolectric.buildActivity(PromoteAppsPage.class, intent).setup().recreate().get();
        assertEquals(1, page.getSupportFragmentManager().getFragments().size());
        var list = page.promoteAppsPaging.recyclerView;
        // Two rows: the sketch app, which is not installed, and the quotes app, which is.
        waitFor(() -> list.getChildCount() == 2);

        var row = (PromoteViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Anime Sketch", row.title.getText().toString());
        assertEquals("Draw your own anime characters", row.describe.getText().toString());
        assertEquals("Download", row.downloadText.getText().toString());
        row.downloadLayout.performClick();
        // Not installed, so the row offers Download and opens the store page for its package.
        assertEquals(Uri.parse(STORE + "gamma.anime.sketch"), nextStarted(page).getData());
        row = (PromoteViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("Open", row.downloadText.getText().toString());
        row.downloadLayout.performClick();
        // Installed, so the row offers Open and starts the registered launcher activity.
        assertEquals(quotes, nextStarted(page).getComponent());
        // Icons are fetched by package name under icons/ on the server.
        waitFor(() -> server.requests.containsAll(
                List.of("icons/gamma.anime.sketch.png", "icons/gamma.anime.quotes.png")));

        // a server that lists only this app, no list or no JSON leaves none to show
        Path data = folder.getRoot().toPath();
        // The server reads all three data files when constructed, so settings and catalogue are
        // copied unchanged beside each apps.json body.
        Files.copy(Path.of("stubs/settings.json"), data.resolve("settings.json"));
        Files.copy(Path.of("stubs/catalogue.csv"), data.resolve("catalogue.csv"));
        // The bodies are valid JSON with no app list, a body that is not JSON, and a list whose
        // only app is this package.
        for (String apps : List.of("{\"ok\":1}", "not found",
                "{\"ok\":1,\"elePromoteAppList\":[{\"packageName\":\"gamma.anime.wallpaper\",\"title\":\"Me\"}]}")) {
            Files.writeString(data.resolve("apps.json"), apps);
            // WallpaperServer reads apps.json only in its constructor, so a new one on the same
            // port is needed to serve the rewritten file.
            server.stop();
            server = new WallpaperServer(PORT, data);
            server.start();
            ShadowToast.reset();
            // Building a fresh page loads the list again from the new server.
            Robolectric.buildActivity(PromoteAppsPage.class, intent).setup();
            waitFor(() -> ShadowToast.showedToast(text(R.string.toast_promote_app_no_found)));
        }
    }

    @Test
    public void rateOpensThisAppsStorePageAndCancelCloses() throws Exception {
        TabsPage tabs = startApp();
        tabs.rateLayout.performClick();
        // Confirming opens the store page for this app's own package.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse(STORE + "gamma.anime.wallpaper"), nextStarted(tabs).getData());

        tabs.rateLayout.performClick();
        // Cancel closes the dialog and starts nothing.
        assertFalse(press(AlertDialog.BUTTON_NEGATIVE).isShowing());
        assertNull(shadowOf(tabs).getNextStartedActivity());

        // with no store app, Rate prints the error and the app goes on
        shadowOf(tabs.getApplication()).checkActivities(true);
        tabs.rateLayout.performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // Nothing started, and no exception reached the test.
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }

    @Test
    public void emailStartsAMailChooserForTheSettingsAddress() throws Exception {
        TabsPage tabs = startApp();
        tabs.emailLayout.performClick();
        // Email starts a chooser that wraps the actual mail Intent.
        Intent chooser = nextStarted(tabs);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The address is the one read from the server's settings, as StartTest also checks.
        assertEquals(Uri.parse("mailto:support@example.com"), mail.getData());
    }

    @Test
    public void updateNoticeOpensTheUpdatePackagesStorePage() throws Exception {
        Intent intent = nextStarted(Robolectric.buildActivity(LaunchPage.class).setup().get());
        // Set after LaunchPage has read the settings and before TabsPage starts, so the main
        // screen shows the update notice as it opens.
        AppConfig.settings.updateMinVersion = 1;
        TabsPage tabs = Robolectric.buildActivity(TabsPage.class, intent).setup().get();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("A new version is available.", message.getText().toString());

        // Go reads updatePackage when pressed; a blank one means this app
        AppConfig.settings.updatePackage = " ";
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse(STORE + "gamma.anime.wallpaper"), nextStarted(tabs).getData());
        AppConfig.settings.updatePackage = "gamma.anime.newer";
        press(AlertDialog.BUTTON_POSITIVE);
        // A non-blank updatePackage is opened as given.
        assertEquals(Uri.parse(STORE + "gamma.anime.newer"), nextStarted(tabs).getData());
    }

    @Test
    public void secondBackWithinTwoSecondsExits() throws Exception {
        TabsPage tabs = startApp();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Kept so the finally block can restore it.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every permission check passes, so the only thing this manager blocks is System.exit.
            @Override public void checkPermission(Permission perm) {}

            @Override public void checkExit(int status) {
                // Turns the app's exit into an exception the test can catch, instead of ending the
                // JVM.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The first press is consumed and only warns.
            assertTrue(tabs.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            assertEquals(text(R.string.toast_exit_app), ShadowToast.getTextOfLatestToast());
            // a second press more than two seconds later only warns again
            tabs.lastBackPressTime -= 2500;
            tabs.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertFalse(tabs.isFinishing());
            // A press within two seconds of the last one exits; the exception shows that exit was
            // called.
            assertThrows(SecurityException.class, () -> tabs.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            // The page was finished before exit was called.
            assertTrue(tabs.isFinishing());
        } finally {
            // Restoring the previous manager keeps the exit block from reaching later tests.
            System.setSecurityManager(previous);
        }
    }
}
