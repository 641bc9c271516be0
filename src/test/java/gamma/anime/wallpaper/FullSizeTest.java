/*
 * Covers the full-size page, XPage, reached by tapping a grid thumbnail: the Intent it gets, Set
 * and Save with their guards against repeats and a missing permission, and the Favorite button
 * together with the favorites list it feeds. Each test starts the app, taps the first thumbnail of
 * a grid and builds the XPage from the Intent that tap started. Results and images are checked
 * through Robolectric shadows, toasts, and the WallpaperServer's request log and ratings.
 */
package gamma.anime.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import database.WallpaperDao;
import gamma.anime.wallpaper.show.page.FavoritesPage;
import gamma.anime.wallpaper.show.page.TabsPage;
import gamma.anime.wallpaper.show.page.XPage;
import gamma.anime.wallpaper.show.paging.TabSuperPaging;
import gamma.anime.wallpaper.show.paging.XPaging;

public class FullSizeTest extends AppTestCase {

    /** Taps the first thumbnail of paging's grid and returns the Intent of the page it opens. */
    static Intent tapThumbnail(Activity activity, final TabSuperPaging paging) throws Exception {
        // Both counts matter: the adapter can hold items before the RecyclerView has laid out any
        // child, and getChildAt(0) is null until then.
        waitFor(() -> paging.thumbnailAdapter.getItemCount() > 0 && paging.recyclerView.getChildCount() > 0);
        paging.recyclerView.getChildAt(0).findViewById(R.id.a_thumb_view).performClick();
        return nextStarted(activity);
    }

    static ActivityController<XPage> open(Intent intent) {
        // setup() runs create, start and resume, so the page's loading has begun before the
        // controller is returned.
        return Robolectric.buildActivity(XPage.class, intent).setup();
    }

    static File picture(String file) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), file);
    }

    @Test
    public void aTapOpensTheFullImageAndSetSetsTheWallpaper() throws Exception {
        TabsPage page = startApp();
        Intent intent = tapThumbnail(page, page.newestPaging);
        // Read after the tap, the first photo is the one the Intent should name.
        final String file = page.newestPaging.thumbnailAdapter.photos.get(0).file;
        assertEquals(XPage.class.getName(), intent.getComponent().getClassName());
        assertEquals(file, intent.getStringExtra("file"));
        // The default of -1 tells a missing position extra apart from position 0.
        assertEquals(0, intent.getIntExtra("position", -1));
        XPage x = open(intent).get();
        // The full image is requested as full/ plus the file name.
        waitFor(() -> server.requests.contains("full/" + file));

        View set = x.findViewById(R.id.x_set);
        set.performClick();
        set.performClick(); // ignored while the first runs
        // A single toast after two clicks shows that the second click did nothing.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(x)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        // The server's full images are 360 by 640 and its thumbnails 90 by 135, so these sizes
        // show the wallpaper came from the full image.
        assertEquals(360, wallpaper.getWidth());
        assertEquals(640, wallpaper.getHeight());
        // The server fills every pixel with the low 24 bits of the file name's hash, so masking
        // off alpha on both sides ties the wallpaper to this file.
        assertEquals(file.hashCode() & 0xFFFFFF, wallpaper.getPixel(10, 10) & 0xFFFFFF);

        set.performClick(); // runs again once the first is done
        // actionPending being false means the second run has fully ended. Idling after it and
        // counting again shows that nothing more was posted.
        waitFor(() -> ShadowToast.shownToastCount() == 2 && !XPaging.actionPending);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void aTapOnARowWithNoPositionOrNoWallpaperOpensNothing() throws Exception {
        TabsPage page = startApp();
        TabSuperPaging paging = page.newestPaging;
        waitFor(() -> paging.recyclerView.getChildCount() > 0);
        // the list changed and is not laid out yet
        paging.thumbnailAdapter.notifyDataSetChanged();
        // Until the pending layout runs, the row's adapter position is unknown, so this click must
        // not start XPage.
        paging.recyclerView.getChildAt(0).findViewById(R.id.a_thumb_view).performClick();
        // Nine nulls keep the item count at 9, so the rows stay bound but each has no wallpaper.
        paging.thumbnailAdapter.photos = new ArrayList<>(Collections.nCopies(9, null));
        paging.thumbnailAdapter.notifyDataSetChanged();
        // Idling runs the layout so that the tap below hits a row bound to a null entry.
        shadowOf(Looper.getMainLooper()).idle();
        paging.recyclerView.getChildAt(0).findViewById(R.id.a_thumb_view).performClick();
        // One check covers both taps, since neither may have started an activity.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void saveWritesThePictureOnlyWithThePermission() throws Exception {
        TabsPage page = startApp();
        XPage x = open(tapThumbnail(page, page.newestPaging)).get();
        String file = x.xPaging.file;

        x.findViewById(R.id.x_save).performClick();
        // Without the permission, Save first asks for storage write access.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(x).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer the request itself, so a denial is delivered by hand with
        // request code 1.
        x.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Saving needs the storage permission", ShadowToast.getTextOfLatestToast());
        assertFalse(XPaging.actionPending); // no fetch started
        // Nothing was written to the public Pictures folder.
        assertFalse(picture(file).exists());

        // With the permission granted, the next click saves without asking.
        shadowOf(x.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        x.findViewById(R.id.x_save).performClick();
        waitFor(() -> "Saved to Pictures".equals(ShadowToast.getTextOfLatestToast()));
        // A saved picture 640 pixels high is the full image, not the thumbnail.
        assertEquals(640, BitmapFactory.decodeFile(picture(file).getPath()).getHeight());
    }

    @Test
    public void favoritesListTheMarkedWallpapersAndLoseTheUnmarked() throws Exception {
        TabsPage page = startApp();
        // With no favorites stored, the button only toasts and opens nothing.
        page.favoriteLayout.performClick();
        assertEquals(context().getString(R.string.toast_favorites_no_found), ShadowToast.getTextOfLatestToast());

        ActivityController<XPage> first = open(tapThumbnail(page, page.newestPaging));
        final String file = first.get().xPaging.file;
        // Taken before the click so the increase can be checked.
        final int ratings = server.ratings(file);
        Button favorite = first.get().findViewById(R.id.x_favorite);
        assertEquals("Favorite", favorite.getText().toString());
        favorite.performClick();
        assertEquals("Favorited", favorite.getText().toString());
        assertTrue(WallpaperDao.getInstance(context()).isFavorite(file));
        // Marking a favorite also raises the file's ratings on the server by exactly one.
        waitFor(() -> server.ratings(file) == ratings + 1);
        first.pause().stop().destroy();

        page.favoriteLayout.performClick();
        Intent favoritesIntent = nextStarted(page);
        assertEquals(FavoritesPage.class.getName(), favoritesIntent.getComponent().getClassName());
        // a rotation keeps one list, still the favorites'
        FavoritesPage favorites = Robolectric.buildActivity(FavoritesPage.class, favoritesIntent).setup().recreate().get();
        // More than one fragment would mean the recreated page added a second list on top of the
        // restored one.
        assertEquals(1, favorites.getSupportFragmentManager().getFragments().size());
        Intent intent = tapThumbnail(favorites, favorites.favoritesPaging);
        assertEquals(file, intent.getStringExtra("file"));
        // Only the one marked file is listed.
        assertEquals(1, favorites.favoritesPaging.thumbnailAdapter.getItemCount());
        // A tap from the favorites list carries requestCode 3 in the Intent.
        assertEquals(3, intent.getIntExtra("requestCode", 0));

        XPage x = open(intent).get();
        favorite = x.findViewById(R.id.x_favorite);
        assertEquals("Favorited", favorite.getText().toString());
        favorite.performClick();
        // Each click toggles the mark and replaces the result: 11 after unmarking, RESULT_CANCELED
        // after marking again. The final code tells the list whether the file must go.
        assertEquals(11, shadowOf(x).getResultCode());
        favorite.performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(x).getResultCode());
        favorite.performClick();
        assertFalse(WallpaperDao.getInstance(context()).isFavorite(file));
        assertEquals(11, shadowOf(x).getResultCode());

        // receiveResult hands XPage's final code and data to the favorites page as if XPage had
        // closed; with its only favorite removed, the page finishes.
        shadowOf(favorites).receiveResult(intent, shadowOf(x).getResultCode(), shadowOf(x).getResultIntent());
        assertTrue(favorites.isFinishing());
    }
}
