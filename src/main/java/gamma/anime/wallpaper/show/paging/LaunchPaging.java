/*
 * Runs at launch. It calls MyCustomTool.copyDatabase, derives grid and list thumbnail sizes from
 * the screen and layout dimensions, and stores them in AppConfig. It then starts one LaunchLoader
 * per server on a thread pool. The server order is shuffled, so the server recorded first varies
 * per launch. The handler and counters are public so the loaders, which receive this fragment, can
 * reach them.
 */
package gamma.anime.wallpaper.show.paging;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import config.AppConfig;
import wallpaper.app.core.ui.tasks.LaunchLoader;

import gamma.anime.wallpaper.MyCustomTool;
import gamma.anime.wallpaper.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LaunchPaging extends Fragment
{
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public int loadedCount;
    public int lastCount = -1;


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.paging_lauch, container, false);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Context context = getContext(); if (context==null) return;

        MyCustomTool.getInstance().copyDatabase(context, true, false);


        // calculate height and width
        if (this.getActivity() != null) 
        {
            int toolbarHeight = this.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
            int tabbarHeight  = this.getResources().getDimensionPixelSize(R.dimen.tab_bar_height);
            // Each of the three cells has a margin on both sides, so six margins are taken from
            // each dimension.
            int gridOverallH  = this.getResources().getDimensionPixelSize(R.dimen.thumbnail_margin) * 2 * 3;
            int gridOverallW  = this.getResources().getDimensionPixelSize(R.dimen.thumbnail_margin) * 2 * 3;
            int extraFixSpace = this.getResources().getDimensionPixelSize(R.dimen.thumbnail_bottom_bar_height);

            // getIdentifier returns 0 when the system has no such resource. The fallback is 25 dp
            // rounded, e.g. density 2.0 gives 25*2+0.5 = 50 px.
            int stBarHeight = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int stBarDefaultHeight = (int) (25 * context.getResources().getDisplayMetrics().density + 0.5f);
            if (stBarHeight > 0) stBarHeight = context.getResources().getDimensionPixelSize(stBarHeight);
            else stBarHeight = stBarDefaultHeight;

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            AppConfig.screenHeight = dm.heightPixels;
            AppConfig.screenWidth  = dm.widthPixels;
            AppConfig.scaleRatio   = (float)AppConfig.screenWidth / AppConfig.screenHeight;

            int totalDeductH = toolbarHeight + tabbarHeight + gridOverallH + extraFixSpace;
            totalDeductH += stBarHeight;
            int gridHeight = AppConfig.screenHeight - totalDeductH;

            // On Android P and later, a status bar taller than 100 px is not subtracted from the
            // grid height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                if (stBarHeight > 100)
                {
                    gridHeight = AppConfig.screenHeight - (toolbarHeight + tabbarHeight + gridOverallH + extraFixSpace);
                }
            }

            // With a 1080 px wide screen and 8 px margins, this gives (1080 - 48) / 3 = 344 px per
            // thumbnail.
            int gridWidth = (int)((AppConfig.screenWidth - gridOverallW) / 3.0f);
            int thumbHeight = (int)(gridHeight / 3.0f);
            AppConfig.gridThumbWidth  = gridWidth;
            AppConfig.gridThumbHeight = thumbHeight;
            AppConfig.listThumbWidth  = gridWidth;
            // List rows get the tab bar height back, split across the three rows.
            AppConfig.listThumbHeight = (int)((gridHeight + tabbarHeight) / 3.0f);
        }


        List<Integer> orderList = new ArrayList<Integer>(Arrays.asList(0, 1));
        int serverCount = orderList.size();
        // Shuffling the two indices randomizes which one comes first. serverIndex is set to that
        // first index before any loader starts, and isLaunched and loadedCount are reset for this
        // launch.
        Collections.shuffle(orderList);
        Iterator<Integer> iter = orderList.iterator();
        AppConfig.isLaunched = false;
        AppConfig.serverIndex = orderList.get(0); // get first
        loadedCount = 0;
        // The pool has one thread per server, so both loaders run at once. Shutdown accepts no
        // more tasks but lets these finish.
        ExecutorService executorService = Executors.newFixedThreadPool(serverCount);
        while (iter.hasNext())
        {
            int serverIndex = iter.next();
            executorService.execute(new LaunchLoader(this, context, serverIndex, serverCount));
        }
        executorService.shutdown();
    }
    
}
