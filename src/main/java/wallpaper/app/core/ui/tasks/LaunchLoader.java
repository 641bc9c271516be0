package wallpaper.app.core.ui.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import config.AppConfig;

import gamma.anime.wallpaper.MyNetTool;
import gamma.anime.wallpaper.element.EleSettings;
import gamma.anime.wallpaper.show.page.TabsPage;
import gamma.anime.wallpaper.show.paging.LaunchPaging;

/**
 * Reads the settings from one server. The first loader whose settings have ok > 0 keeps them and
 * that server, and opens the main screen; when every loader has finished without settings, the
 * main screen opens with the default settings (offline).
 */
public class LaunchLoader implements Runnable {
    public final LaunchPaging paging;
    public final Context context;
    public final int serverIndex;
    public final int serverCount;

    @Override
    public void run() {
        EleSettings settings = null;
        try {
            String response = MyNetTool.getInstance().readRemotePath(context, "settings/settings.php", serverIndex);
            if (response != null) {
                settings = new Gson().fromJson(response, EleSettings.class);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        synchronized (LaunchPaging.class) {
            paging.loadedCount++;
            // a loader whose paging is gone (the page was recreated) leaves the start to the new one
            if (AppConfig.isLaunched || paging.getActivity() == null) {
                return;
            }
            if (settings != null && settings.ok > 0) {
                AppConfig.settings = settings;
                AppConfig.serverIndex = serverIndex;
            } else if (paging.loadedCount < serverCount) {
                return;
            }
            AppConfig.isLaunched = true;
        }

        paging.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = paging.getActivity();
                if (activity != null) {
                    activity.startActivity(new Intent(activity, TabsPage.class));
                    activity.finish();
                }
            }
        });
    }

    public LaunchLoader(LaunchPaging paging, Context context, int serverIndex, int serverCount) {
        this.paging = paging;
        this.context = context;
        this.serverIndex = serverIndex;
        this.serverCount = serverCount;
    }
}
