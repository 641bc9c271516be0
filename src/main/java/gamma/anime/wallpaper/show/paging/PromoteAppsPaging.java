/*
 * Lists other promoted apps in a vertical list whose view is kept across recreations. After the
 * activity is created, a plain thread fetches the apps.json text through MyNetTool and hides the
 * spinner on the main thread. It then parses the text with Gson into ElePromoteAppList and removes
 * the entry whose package name equals this app's. A non-empty result replaces the adapter's list
 * on the main thread. Text that yields no usable list shows a toast instead, while a failed fetch
 * shows nothing.
 */
package gamma.anime.wallpaper.show.paging;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import adapters.PromoteAdapter;

import gamma.anime.wallpaper.MyNetTool;
import gamma.anime.wallpaper.R;
import gamma.anime.wallpaper.element.ElePromoteApp;
import gamma.anime.wallpaper.element.ElePromoteAppList;

public class PromoteAppsPaging extends Fragment 
{
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public PromoteAdapter adapter;
    public View rootView;


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A view can have only one parent, so the kept view is detached from the container it was
        // last added to before being returned again.
        if (rootView != null) 
        {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
            return rootView;
        }

        // The adapter and layout manager are set up only on this first inflation.
        rootView = inflater.inflate(R.layout.paging_promote, container, false);
        progressBar  = rootView.findViewById(R.id.more_app_progress_bar);
        recyclerView = rootView.findViewById(R.id.more_app_list);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PromoteAdapter(getContext());
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Runnable task = new Runnable() 
        {
            @Override public void run() 
            {
                String appsResponse = null;
                try
                {
                    appsResponse = MyNetTool.getInstance().loadPromoteAppsFile(PromoteAppsPaging.this.getContext(), "apps.json");
                }
                catch(Exception err)
                {
                    err.printStackTrace();
                }
                // The spinner is hidden whether or not the fetch succeeded.
                PromoteAppsPaging.this.mainHandler.post(new Runnable() 
                {
                    @Override public void run() 
                    {
                        PromoteAppsPaging.this.progressBar.setVisibility(View.GONE);
                    }
                });

                // A failed fetch ends here without the toast. The toast below is only for text
                // that gives no usable list.
                if (appsResponse==null) return;
                
                ElePromoteAppList parsed = null;
                try
                {
                    parsed = new Gson().fromJson(appsResponse, ElePromoteAppList.class);
                }
                catch(JsonSyntaxException err)
                {
                    err.printStackTrace();
                }
                // A final copy is needed so the anonymous Runnable posted below can read the
                // parsed list.
                final ElePromoteAppList appList = parsed;
                // text that is no list of apps finds none
                if (appList != null && appList.ok > 0 && appList.elePromoteAppList != null)
                {
                    // drop this app itself from the promoted list
                    for (int pos = 0;pos<appList.elePromoteAppList.size();pos++)
                    {
                        ElePromoteApp promoteApp=appList.elePromoteAppList.get(pos);
                        if (promoteApp != null) 
                        {
                            // getContext returns null once the fragment is detached, and the entry
                            // is then kept.
                            Context context = PromoteAppsPaging.this.getContext(); if (context==null) continue;
                            if (context.getPackageName().equals(promoteApp.packageName)) 
                            {
                                appList.elePromoteAppList.remove(promoteApp);
                            }
                        }

                    }
                    // Filtering can empty the list, and an empty list then falls through to the
                    // not-found toast.
                    if (appList.elePromoteAppList != null && appList.elePromoteAppList.size() > 0) 
                    {
                        PromoteAppsPaging.this.mainHandler.post(new Runnable() 
                        {
                            @Override public void run() 
                            {
                                // The list is swapped on the main thread, where RecyclerView and
                                // its adapter must be updated.
                                PromoteAppsPaging.this.adapter.promoteApps = appList.elePromoteAppList;
                                PromoteAppsPaging.this.adapter.notifyDataSetChanged();
                            }
                        });
                        // Returning here skips the not-found toast.
                        return;
                    }
                }
                PromoteAppsPaging.this.mainHandler.post(new Runnable() 
                {
                    @Override public void run() 
                    {
                        // A detached fragment has no activity, so no toast is shown.
                        Activity activity = PromoteAppsPaging.this.getActivity(); if (activity == null) return;
                        Toast.makeText(activity.getApplicationContext(), R.string.toast_promote_app_no_found, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        // A separate thread keeps the fetch and the parsing off the main thread.
        Thread thread = new Thread(task);
        thread.start();
    }
}
