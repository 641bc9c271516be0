/*
 * Base fragment for the wallpaper tabs: a three-column grid showing nine thumbnails per page, with
 * previous and next buttons. loadPage reads rows from the database in chunks of 108, which is
 * twelve pages, into wallpapers. showPageItems then slices one page out of that chunk and posts it
 * to the adapter on the main thread. All loading runs on a one-thread executor, so the first load,
 * reloads and page-button tasks run one after another in submission order. Subclasses replace the
 * counting, the query or the place where the reload-pending flag is kept.
 */
package gamma.anime.wallpaper.show.paging;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import config.AppConfig;
import database.WallpaperDao;
import wallpaper.app.core.media.thumbs.ThumbHelper;
import adapters.ThumbnailAdapter;
import wallpaper.app.core.ui.listeners.OnPhotoListener;
import wallpaper.app.core.ui.tasks.NextPageTask;
import wallpaper.app.core.ui.tasks.PrevPageTask;
import wallpaper.app.core.ui.tasks.RandomLoadTask;
import wallpaper.app.core.ui.tasks.SortedLoadTask;

import gamma.anime.wallpaper.R;
import gamma.anime.wallpaper.element.EleSettings;
import gamma.anime.wallpaper.element.EleWallPP;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TabSuperPaging extends Fragment 
{
    public RecyclerView recyclerView;
    public ThumbnailAdapter thumbnailAdapter;
    public ProgressBar progressBar;
    public ImageView prevButton, nextButton;

    public View rootView;
    /**
     * Mode 2 makes reloadCurrent load a random page, and modes 3 and 4 build the adapter with
     * false.
     */
    public int mode;
    public String sortColumn;
    public String sortOrder = "DESC";
    public WallpaperDao wallpaperDao;
    /**
     * Holds the current 108-row chunk. showPageItems assumes it was loaded for the requested page.
     */
    public ArrayList<EleWallPP> wallpapers = new ArrayList<EleWallPP>();
    public int scrollPosition, itemCount;
    /**
     * Stays false until onResume queues the first load. The subclasses' getInstance sets it back
     * to false.
     */
    public boolean loaded = false;

    public int totalCount = 0;
    public int pageCount  = 0;
    public int currentPage = 0;
    /**
     * While true, the page buttons queue no task.
     */
    public boolean loading = false;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Has a single thread, so queued tasks run one at a time in order.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(1);
    public ThumbHelper thumbHelper;
    public boolean thumbHelperStarted = false; // ensures the ThumbHelper is started only once


    @Override public void onAttach(Context context) 
    {
        super.onAttach(context);
    }

    /**
     * onDestroy shuts the executor down, and a shut-down executor rejects new work. A fresh one is
     * therefore made here for fragments created again.
     */
    @Override public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // the Favorites and Search pagings are added again after their destroy
        if (executor.isShutdown()) executor = Executors.newFixedThreadPool(1);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // reuse the view created before so the tab keeps its contents

        if (rootView != null) 
        {
            // A view can have only one parent, so it is detached from its previous container
            // first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
            return rootView;
        }

        rootView = inflater.inflate(R.layout.paging_thumbnails_grid, container, false);
        this.recyclerView = rootView.findViewById(R.id.thumb_grid);
        progressBar = rootView.findViewById(R.id.thumb_fragment_progress);

        // install button click handlers
        prevButton = rootView.findViewById(R.id.thumb_button_prior);
        prevButton.setOnClickListener(buttonClickListener);
        nextButton = rootView.findViewById(R.id.thumb_button_next);
        nextButton.setOnClickListener(buttonClickListener);

        if (this.mode==3 || this.mode==4)
        {
            this.thumbnailAdapter = new ThumbnailAdapter(this, false);
        }
        else
        {
            this.thumbnailAdapter = new ThumbnailAdapter(this, true);
        }
        this.thumbnailAdapter.listener = this.callback;

        // Three columns means a page of nine fills three rows.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this.getContext(), 3);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this.thumbnailAdapter);
        return rootView;
    }

    @Override public void onResume() 
    {
        super.onResume();
        // The first resume queues count, load and display together, then clears the pending flag
        // since the data is fresh.
        if (!loaded) 
        {
            loaded = true;
            executor.execute(new Runnable() 
            {
                @Override  public void run() 
                {
                    updatePageCount();
                    loadPage(currentPage);
                    showPageItems(currentPage);

                    TabSuperPaging.this.setReloadPending(false, 1);
                }
            });
        }
        else
        {
            // Later resumes reload only when the flag says the data changed.
            if (TabSuperPaging.this.isReloadPending(0))
            {
                reloadCurrent();
                TabSuperPaging.this.setReloadPending(false, 1);
            }
        }



        if (!thumbHelperStarted)
        {
            // The flag is set before the null checks, so a helper that cannot start now is not
            // retried on later resumes.
            thumbHelperStarted = true;
            Context context = getContext(); if (context == null) return;
            if (this.rootView == null) return;
            this.thumbHelper = new ThumbHelper(context, this.rootView, this.mode);
            this.thumbHelper.start();
        }
    }

    public void reloadCurrent()
    {
        // Both tasks go through the executor, so they queue behind any earlier work.
        if (this.mode==2)
        {
            executor.execute(new RandomLoadTask(this));
        }
        else
        {
            executor.execute(new SortedLoadTask(this));
        }
    }

    public void loadRandomPage()
    {
        Context context = getContext(); if (context == null) return;
        this.wallpaperDao = WallpaperDao.getInstance(context.getApplicationContext());
        EleSettings settings = AppConfig.settings;
        // Nine random rows from offset 0 go straight to the adapter, skipping wallpapers and the
        // page counters. The query runs on the calling thread.
        final List<EleWallPP> photos = this.wallpaperDao.queryWallpapers(settings.limitsSketchy, settings.limitsSfw,
                                            "RANDOM()", this.sortOrder, 0, 9);
        mainHandler.post(new Runnable() 
        {
            @Override public void run() 
            {
                TabSuperPaging.this.thumbnailAdapter.photos = photos;
                TabSuperPaging.this.thumbnailAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override public void onDestroy() 
    {
        if (this.thumbHelper != null) this.thumbHelper.release();
        // Shutdown lets queued tasks finish but refuses new ones until onCreate replaces the
        // executor.
        executor.shutdown();
        super.onDestroy();
    }

    public void updatePageCount() 
    {
        // Rounds up. For example, 20 wallpapers give 20 / 9 = 2 full pages plus a remainder of 2,
        // so 3 pages.
        this.countWallpapers();
        int remainder = totalCount % 9;
        this.pageCount = totalCount / 9;
        if (remainder != 0) this.pageCount = this.pageCount + 1;
    }

    public void countWallpapers()
    {
        Context context = getContext(); if (context == null) return;
        this.wallpaperDao = WallpaperDao.getInstance(context.getApplicationContext());
        EleSettings settings = AppConfig.settings;
        int count = 0;
        try
        {
            // A failed query leaves the count at 0. A missing context returns early and leaves
            // totalCount unchanged.
            String sql = "SELECT COUNT(DISTINCT file) FROM wallpp WHERE limits BETWEEN " + settings.limitsSketchy + " AND "
                    + settings.limitsSfw + ";";
            synchronized (WallpaperDao.class)
            {
                Cursor cursor = this.wallpaperDao.database.rawQuery(sql, null);
                if (cursor.moveToNext())
                {
                    count = cursor.getInt(0);
                    cursor.close();
                }
            }
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }
        this.totalCount = count;
    }

    public void loadPage(int page)
    {
        Context context = getContext(); if (context == null) return;
        this.wallpaperDao = WallpaperDao.getInstance(context.getApplicationContext());
        // Integer division rounds down to the chunk start. For example, page 13 gives 117 / 108 =
        // 1, so offset 108, covering pages 12 to 23.
        int chunkOffset = page * 9 / 108 * 108;
        EleSettings settings = AppConfig.settings;
        this.wallpapers = this.wallpaperDao.queryWallpapers(settings.limitsSketchy, settings.limitsSfw, 
                                                            this.sortColumn, this.sortOrder, chunkOffset, 108);
    }


    /**
     * By default no reload is ever pending, and setting the flag does nothing. TabHottestPaging
     * and TabNewestPaging keep it in AppConfig instead.
     */
    public boolean isReloadPending(int sortCol) { return false; }
    public void setReloadPending(boolean pending, int sortCol) { return; }

    public void showPageItems(int page) 
    {
        // Gives the position inside the chunk. For example, page 13 starts at 117 % 108 = 9,
        // giving items 9 to 17 when present.
        int pageOffset = page * 9 % 108;
        int pageEnd= pageOffset + 9;
        if (pageEnd>wallpapers.size()) pageEnd = wallpapers.size();
        // A page past the end of the chunk posts nothing, so the grid keeps its previous items.
        if (pageEnd<=pageOffset) return;
        final List<EleWallPP> photos = wallpapers.subList(pageOffset, pageEnd);
        mainHandler.post(new Runnable() 
        {
            @Override public void run() 
            {
                TabSuperPaging.this.thumbnailAdapter.photos = photos;
                TabSuperPaging.this.thumbnailAdapter.notifyDataSetChanged();
            }
        });
    }

    public View.OnClickListener buttonClickListener = new View.OnClickListener() 
    {
        @Override public void onClick(View view) 
        {
            switch (view.getId()) 
            {
            case R.id.thumb_button_prior:
                // The lock on the class object is shared by every instance, so the loading check
                // happens under one lock for all tabs.
                synchronized (TabSuperPaging.class) 
                {
                    if (!loading) executor.execute(new PrevPageTask(TabSuperPaging.this));
                }
                break;
            case R.id.thumb_button_next:
                synchronized (TabSuperPaging.class) 
                {
                    if (!loading) executor.execute(new NextPageTask(TabSuperPaging.this));
                }
                break;
            }
        }
    };

    /**
     * Handed to the adapter in onCreateView, and it overrides nothing here.
     */
    public OnPhotoListener callback = new OnPhotoListener() 
    {
    };

}
