/*
 * Shows search results as a paged thumbnail grid through the inherited TabSuperPaging machinery.
 * getInstance shares one instance and resets it on each later call, so the next onResume reloads
 * from page 0. Each 108-row chunk is read with whereClause, combined with the limits range from
 * AppConfig.settings.
 */
package gamma.anime.wallpaper.show.paging;

import android.content.Context;
import android.database.Cursor;

import config.AppConfig;
import database.WallpaperDao;

import gamma.anime.wallpaper.element.EleSettings;
import gamma.anime.wallpaper.element.EleWallPP;

import java.util.ArrayList;

public class SearchPaging extends TabSuperPaging
{
    public static SearchPaging instance;
    /**
     * An SQL condition that is inserted into the query text as it stands. It must be set before
     * loadPage runs.
     */
    public String whereClause;


    public static SearchPaging getInstance(String sortCol, int mode) 
    {
        if (instance == null) 
        {
            synchronized (SearchPaging.class) 
            {
                instance = new SearchPaging();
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
     * A no-op, so updatePageCount uses totalCount as it stands, which is 0 after getInstance.
     */
    @Override public void countWallpapers() { return; }
    @Override public void loadPage(int page)
    {
        Context context = getContext(); if (context == null) return;
        this.wallpaperDao = WallpaperDao.getInstance(context.getApplicationContext());
        int chunkOffset = page * 9 / 108 * 108;
        EleSettings settings = AppConfig.settings;
        ArrayList<EleWallPP> results = new ArrayList<EleWallPP>();
        try
        {
            // Shares the class lock taken by the other raw queries, so database access is
            // serialized.
            synchronized (WallpaperDao.class)
            {
                String sql = "SELECT DISTINCT file,favorite FROM wallpp WHERE " + this.whereClause + " AND limits BETWEEN "
                        + settings.limitsSketchy + " AND " + settings.limitsSfw + " ORDER BY " + this.sortColumn + " "
                        + this.sortOrder + " LIMIT " + chunkOffset + ",108;";
                Cursor cursor = this.wallpaperDao.database.rawQuery(sql, null);
                while (cursor.moveToNext())
                {
                    EleWallPP wallpaper = new EleWallPP();
                    wallpaper.file = cursor.getString(0);
                    wallpaper.favorite = cursor.getString(1);
                    results.add(wallpaper);
                }
                cursor.close();
            }
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }
        // If the query throws, the rows collected so far, possibly none, replace the previous
        // chunk.
        this.wallpapers = results;
    }
}
