/*
 * Shows favorited wallpapers as a paged thumbnail grid, using the paging machinery inherited from
 * TabSuperPaging. getInstance hands out one shared instance and resets its paging state, so the
 * next onResume reloads from page 0. Pages come from the database in 108-row chunks, taken only
 * from rows whose favorite value is non-empty. When an activity result with code 11 for request 3
 * arrives, one favorite is counted as removed, the counts are adjusted and the current page is
 * reloaded off the main thread.
 */
package gamma.anime.wallpaper.show.paging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import database.WallpaperDao;

import gamma.anime.wallpaper.element.EleWallPP;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FavoritesPaging extends TabSuperPaging
{
    public static FavoritesPaging instance;

    /**
     * Later calls reuse the instance and clear its flags and counters, so onResume treats it as
     * not yet loaded.
     */
    public static FavoritesPaging getInstance(String sortCol, int mode) 
    {
        if (instance == null) 
        {
            synchronized (FavoritesPaging.class) 
            {
                instance = new FavoritesPaging();
                instance.sortColumn = sortCol;
                instance.mode = mode;
            }
        }
        else 
        {
            instance.sortColumn = sortCol;
            instance.mode = mode;
            instance.loaded = false;      
            instance.loading = false;      
            instance.currentPage = 0;      
            instance.totalCount = 0;      
            instance.pageCount  = 0;      
        }
        return instance;
    }


    /**
     * A no-op, so updatePageCount works from whatever totalCount already holds.
     */
    @Override public void countWallpapers() { return; }
    @Override public void loadPage(int page)
    {
        Context context = getContext(); if (context == null) return;
        this.wallpaperDao = WallpaperDao.getInstance(context.getApplicationContext());
        int chunkOffset = page * 9 / 108 * 108;
        ArrayList<EleWallPP> favorites = new ArrayList<EleWallPP>();
        try
        {
            // Locking the class object serializes this query with the other raw database queries
            // that lock it.
            synchronized (WallpaperDao.class)
            {
                String sql = "SELECT DISTINCT file,favorite FROM wallpp WHERE  LENGTH(favorite) > 0 ORDER BY " + this.sortColumn
                        + " " + this.sortOrder + " LIMIT " + chunkOffset + ",108;";
                Cursor cursor = this.wallpaperDao.database.rawQuery(sql, null);
                while (cursor.moveToNext())
                {
                    EleWallPP wallpaper = new EleWallPP();
                    wallpaper.file = cursor.getString(0);
                    wallpaper.favorite = cursor.getString(1);
                    favorites.add(wallpaper);
                }
                cursor.close();
            }
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }
        this.wallpapers = favorites;
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode==11 && requestCode==3) 
        {
            // Without a position extra the result is ignored and no count changes.
            int itemIndex = data.getIntExtra("position", -1); if (itemIndex == -1) return;
            this.totalCount = this.totalCount - 1;
            if (this.totalCount==0)
            {
                Activity activity = this.getActivity();
                if (activity != null) activity.finish();
            }
            else
            {
                // A total now divisible by 9 means the last page emptied. For example, 19
                // favorites on 3 pages minus one leaves 18, and pageCount drops to 2. A user on
                // page 2 with position 0 then moves back to page 1.
                if (this.totalCount % 9 == 0) 
                {
                    this.pageCount = this.pageCount - 1;
                    if (this.currentPage == this.pageCount)
                    {
                        if (itemIndex==0) 
                        {
                            this.currentPage = this.currentPage - 1;
                        }
                    }
                } 
                // A fresh single-thread executor loads and shows the page off the main thread, and
                // shutdown lets that one task finish.
                ExecutorService exeService = Executors.newSingleThreadExecutor();
                exeService.execute(new Runnable() 
                {
                    @Override public void run() 
                    {
                        FavoritesPaging.this.loadPage(FavoritesPaging.this.currentPage);
                        FavoritesPaging.this.showPageItems(FavoritesPaging.this.currentPage);
                    }
                });
                exeService.shutdown();
            }
        }
    }
}
