package adapters;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import gamma.anime.wallpaper.element.ElePromoteApp;

public class PromoteClickListener implements View.OnClickListener {
    public final PromoteAdapter adapter;
    public final PromoteAdapter.PromoteViewHolder holder;
    public final PackageManager packageManager;
    public final ElePromoteApp promoteApp;

    @Override
    public void onClick(View v) {
        if (holder.installed) {
            Intent intent = packageManager.getLaunchIntentForPackage(promoteApp.packageName);
            // getLaunchIntentForPackage returns null for a package with no launchable activity,
            // and then the tap does nothing.
            if (intent != null) {
                adapter.context.startActivity(intent);
            }
        } else {
            // startActivity throws when no installed app handles market URIs; the exception is
            // only printed, so the tap has no visible effect.
            try {
                adapter.context.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + promoteApp.packageName)
                ));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public PromoteClickListener(PromoteAdapter adapter, PromoteAdapter.PromoteViewHolder holder,
                                PackageManager packageManager, ElePromoteApp promoteApp) {
        this.adapter = adapter;
        this.holder = holder;
        this.packageManager = packageManager;
        this.promoteApp = promoteApp;
    }
}
