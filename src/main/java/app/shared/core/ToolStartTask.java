/*
 * Keeps the local wallpaper table in step with the server in a single run call. The tool's
 * copyDatabase runs first. Then WallpaperDao's highest id and the two content limits form one
 * request to the server chosen at launch (AppConfig.serverIndex). Each returned row is inserted,
 * and the Newest paging is flagged to reload once for the whole batch. An exception anywhere in
 * the sync step is printed and dropped, so a failed sync leaves the copied database as it was.
 */
package app.shared.core;

import android.content.Context;

import com.google.gson.Gson;

import config.AppConfig;
import database.WallpaperDao;

import gamma.anime.wallpaper.MyCustomTool;
import gamma.anime.wallpaper.MyNetTool;
import gamma.anime.wallpaper.element.EleWallPP;
import gamma.anime.wallpaper.element.EleWallPPList;
import gamma.anime.wallpaper.show.paging.TabNewestPaging;

/**
 * Runs when the main screen starts: makes sure the bundled database is in place, then stores the
 * wallpapers that the server has beyond the newest local one, and marks Newest for reload.
 */
public class ToolStartTask implements Runnable {
    public final MyCustomTool tool;
    public final Context context;

    @Override
    public void run() {
        // The copy runs before maxId is read, so the id sent describes the database that later
        // queries use.
        tool.copyDatabase(context, true, false);
        try {
            WallpaperDao wallpaperDao = WallpaperDao.getInstance(context);
            // Example: with maxId 500, only wallpapers past id 500 are requested, filtered by the
            // sketchy and SFW levels from the settings that LaunchLoader stored.
            String path = "settings/synchro_new.php?newestID=" + wallpaperDao.maxId()
                    + "&levelSketchy=" + AppConfig.settings.limitsSketchy
                    + "&levelSfw=" + AppConfig.settings.limitsSfw;
            String response = MyNetTool.getInstance().readRemotePath(context, path, AppConfig.serverIndex);
            // With no reply, nothing is inserted and Newest is not flagged.
            if (response == null) {
                return;
            }
            EleWallPPList newList = new Gson().fromJson(response, EleWallPPList.class);
            // All three checks must hold: ok above zero, a list present and at least one entry. An
            // empty list is treated like a refusal.
            if (newList.ok > 0 && newList.eleWallPPList != null && newList.eleWallPPList.size() > 0) {
                for (EleWallPP eleWallPP : newList.eleWallPPList) {
                    wallpaperDao.insertWallpaper(eleWallPP);
                }
                // This is reached only after at least one insert, so Newest reloads only when
                // there is something new.
                TabNewestPaging.instance.setReloadPending(true, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ToolStartTask(MyCustomTool tool, Context context) {
        this.tool = tool;
        this.context = context;
    }
}
