/*
 * Fragment for one full-size wallpaper, named by file, with three buttons. onResume starts the
 * image download and reads the favorite flag from WallpaperDao; toggleFavorite flips that flag
 * and, for requestCode 3, sets an activity result that carries position. Set and Save both go
 * through fetchImage. It fetches the encoded bytes with Fresco and handles them on the
 * single-thread executor, then reports through finishAction on the main thread, which clears the
 * static actionPending flag. Save first checks the storage permission; when it has to ask, the
 * grant arrives in onRequestPermissionsResult, which starts the fetch.
 */
package gamma.anime.wallpaper.show.paging;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import adapters.ThumbnailAdapter;
import ads.InterstitialManager;
import config.AppConfig;
import database.WallpaperDao;

import gamma.anime.wallpaper.MyCustomTool;
import gamma.anime.wallpaper.MyNetTool;
import gamma.anime.wallpaper.R;
import gamma.anime.wallpaper.zoom.XDraweeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The full-size wallpaper, with Favorite, Set and Save.
 */
public class XPaging extends Fragment
{
    /**
     * Passed to requestPermissions by the Save button and matched in onRequestPermissionsResult;
     * results with any other code are ignored.
     */
    public static final int SAVE_PERMISSION_REQUEST = 1;
    public static XPaging instance;
    // a Set or Save is running
    public static boolean actionPending;

    /**
     * Must be set before onResume. It is the full/ download path, the favorite key in WallpaperDao
     * and the file name written into Pictures.
     */
    public String file;
    /**
     * position is echoed back in the result intent; requestCode decides whether toggleFavorite
     * sets a result at all (only for 3).
     */
    public int position, requestCode;
    /**
     * onResume returns early when loading or loaded is set. resultReady holds whether the last
     * toggle asked the caller to drop this wallpaper.
     */
    public boolean loading, loaded, resultReady;

    public XDraweeView xView;
    public ProgressBar progressBar;
    public Button favoriteButton;
    /**
     * Lets finishAction move from the Fresco callback thread back to the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so addStar calls and image callbacks run one at a time, in the order they
     * were submitted.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.paging_x, container, false);
        xView = rootView.findViewById(R.id.x_view);
        progressBar = rootView.findViewById(R.id.x_progress);
        favoriteButton = rootView.findViewById(R.id.x_favorite);
        // All three buttons share one listener, which switches on the view id.
        favoriteButton.setOnClickListener(buttonClickListener);
        rootView.findViewById(R.id.x_set).setOnClickListener(buttonClickListener);
        rootView.findViewById(R.id.x_save).setOnClickListener(buttonClickListener);
        return rootView;
    }

    @Override public void onResume()
    {
        super.onResume();
        // getContext is null once the fragment is detached; nothing is loaded then.
        Context context = getContext(); if (context == null) return;
        if (loaded || loading) return;
        // Set before the download starts, so a later onResume on the same page does not fetch
        // again.
        loaded = true;
        // The layout's ProgressBar is wrapped in a ThumbnailAdapter.ProgressDrawable and used as
        // the drawee's progress image.
        xView.getHierarchy().setProgressBarImage(new ThumbnailAdapter.ProgressDrawable(progressBar));
        // Example: file a.jpg is loaded from full/a.jpg on the server picked at launch.
        MyNetTool.getInstance().downloadX(context, xView, "full/" + file, AppConfig.serverIndex);
        // The label comes from the database each time the page first loads, not from the list that
        // opened it.
        showFavorite(WallpaperDao.getInstance(context.getApplicationContext()).isFavorite(file));
    }

    public void showFavorite(boolean favorite)
    {
        favoriteButton.setText(favorite ? "Favorited" : "Favorite");
    }

    public void toggleFavorite(Activity activity)
    {
        final Context context = activity.getApplicationContext();
        WallpaperDao wallpaperDao = WallpaperDao.getInstance(context);
        // The flag is read fresh from the database, and its inverse is stored. When unmarking, an
        // empty string is stored in place of a time.
        boolean favorite = !wallpaperDao.isFavorite(file);
        // the time sorts the newest favorite first
        wallpaperDao.updateFavorite(file, favorite ? String.valueOf(System.currentTimeMillis()) : "");
        showFavorite(favorite);
        // Only marking calls addStar, and it runs on the executor; unmarking calls nothing
        // further.
        if (favorite)
        {
            executor.execute(new Runnable()
            {
                @Override public void run()
                {
                    MyCustomTool.getInstance().addStar(context, file);
                }
            });
        }
        // opened from the Favorites list: an unmarked wallpaper leaves that list
        if (requestCode == 3)
        {
            // True exactly when this toggle unmarked the wallpaper. Toggling twice puts the result
            // back to RESULT_CANCELED, so the list keeps the row.
            resultReady = !favorite;
            Intent data = new Intent();
            data.putExtra("position", position);
            // Each toggle overwrites the result, so the last toggle before the page closes decides
            // it; code 11 comes with the position.
            activity.setResult(resultReady ? 11 : Activity.RESULT_CANCELED, data);
        }
    }

    /**
     * Fetches the full image's bytes, then sets them as the wallpaper or saves them in Pictures.
     */
    public void fetchImage(final Context context, final boolean save)
    {
        // A second Set or Save while one runs is dropped without a message. The flag is static, so
        // it also blocks every other XPaging.
        if (actionPending) return;
        actionPending = true;
        ImageRequest request = MyNetTool.getInstance().getImageRequest(context, "full/" + file, AppConfig.serverIndex);
        // fetchEncodedImage yields the original file bytes, not a decoded bitmap. Both the saved
        // file and the wallpaper therefore get the server's encoding, and the callbacks run on
        // executor.
        Fresco.getImagePipeline().fetchEncodedImage(request, null).subscribe(
                new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>()
        {
            @Override protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource)
            {
                // Intermediate results are skipped; only the final one is handled.
                if (!dataSource.isFinished()) return;
                CloseableReference<PooledByteBuffer> reference = dataSource.getResult();
                boolean done = false;
                // A finished source without a result counts as a failure, because done stays
                // false.
                if (reference != null)
                {
                    try
                    {
                        InputStream inputStream = new PooledByteBufferInputStream(reference.get());
                        // Both branches run on the executor thread, off the main thread.
                        if (save) writePicture(inputStream);
                        else WallpaperManager.getInstance(context).setStream(inputStream);
                        done = true;
                    }
                    catch (Exception err)
                    {
                        err.printStackTrace();
                    }
                    finally
                    {
                        // The pooled buffer is released after the stream has been read, whether
                        // writing succeeded or threw.
                        CloseableReference.closeSafely(reference);
                    }
                }
                // Reached on success, on an exception and on a null result alike, so actionPending
                // is cleared in each of these cases.
                finishAction(context, save, done);
            }

            @Override protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource)
            {
                // A failed fetch reports through the same path with done false.
                finishAction(context, save, false);
            }
        }, executor);
    }

    public void writePicture(InputStream inputStream) throws Exception
    {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The mkdirs result is not checked. If the folder is still missing, the FileOutputStream
        // throws and fetchImage reports a failure.
        folder.mkdirs();
        FileOutputStream outputStream = new FileOutputStream(new File(folder, file));
        try
        {
            // Copies in 8 KB chunks until read returns -1; the output is closed even if a read or
            // write throws.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) outputStream.write(buffer, 0, length);
        }
        finally
        {
            outputStream.close();
        }
    }

    public void finishAction(final Context context, final boolean save, final boolean done)
    {
        // Toasts and the interstitial need the main thread, and the click handlers that read
        // actionPending run there too.
        mainHandler.post(new Runnable()
        {
            @Override public void run()
            {
                // Cleared before the toast, so a new Set or Save can start at once.
                actionPending = false;
                String message = save ? (done ? "Saved to Pictures" : "Saving failed")
                        : (done ? "Wallpaper set" : "Setting the wallpaper failed");
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                // Tried only after success; whether it actually shows is up to InterstitialManager
                // (the tests show nothing without delayPassed).
                if (done) InterstitialManager.showInterstitial();
            }
        });
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Context context = getContext(); if (context == null) return;
        // Only the Save request is handled here.
        if (requestCode != SAVE_PERMISSION_REQUEST) return;
        // An empty grantResults, which is what a cancelled request gives, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            fetchImage(context.getApplicationContext(), true);
        }
        else
        {
            Toast.makeText(context, "Saving needs the storage permission", Toast.LENGTH_SHORT).show();
        }
    }

    public View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        @Override public void onClick(View view)
        {
            // Clicks that arrive after the fragment has left its activity are ignored.
            Activity activity = getActivity(); if (activity == null) return;
            switch (view.getId())
            {
            case R.id.x_favorite:
                toggleFavorite(activity);
                break;
            case R.id.x_set:
                // Set needs no runtime permission; only Save checks one.
                fetchImage(activity.getApplicationContext(), false);
                break;
            case R.id.x_save:
                // With the permission already granted, Save starts at once; otherwise the user is
                // asked first and the Save waits for the answer.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED)
                {
                    fetchImage(activity.getApplicationContext(), true);
                }
                else
                {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SAVE_PERMISSION_REQUEST);
                }
                break;
            }
        }
    };
}
