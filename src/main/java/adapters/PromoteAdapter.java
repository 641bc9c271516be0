/*
 * Shows a list of promoted apps, each row with an icon fetched through MyNetTool, a title, a
 * description and a button. At bind time each row asks the PackageManager whether the app's
 * package is installed. It sets the button to Open or Download to match, records the result in the
 * holder, and attaches a PromoteClickListener that acts on that flag. promoteApps is set from
 * outside, and the row count is zero while it is null.
 */
package adapters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import gamma.anime.wallpaper.MyNetTool;
import gamma.anime.wallpaper.R;
import gamma.anime.wallpaper.element.ElePromoteApp;

import java.util.List;

public class PromoteAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<ElePromoteApp> promoteApps;

    @Override
    public int getItemCount() {
        return promoteApps == null ? 0 : promoteApps.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.adapter_promote_apps, parent, false);
        return new PromoteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder _holder, int position) {
        PromoteViewHolder holder = (PromoteViewHolder) _holder;
        final ElePromoteApp promoteApp = promoteApps.get(position);
        // The icon is looked up by the app's package name, not by its title.
        MyNetTool.getInstance().downloadPromoteAppIcon(context, holder.icon, promoteApp.packageName);
        holder.title.setText(promoteApp.title);
        holder.describe.setText(promoteApp.describe);
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        // A package that is not installed throws NameNotFoundException, which leaves packageInfo
        // null and selects the Download branch below.
        try {
            packageInfo = packageManager.getPackageInfo(promoteApp.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) { /*Default*/ }
        if (packageInfo == null) {
            holder.downloadButton.setImageResource(R.drawable.button_promote_download);
            holder.downloadText.setText("Download");
            // The flag lives on the holder because the click listener reads it at tap time rather
            // than when it is attached.
            holder.installed = false;
        } else {
            holder.downloadButton.setImageResource(R.drawable.button_promote_open);
            holder.downloadText.setText("Open");
            holder.installed = true;
        }

        // A new listener is attached on every bind because holders are recycled, and each listener
        // captures the app of the row it was bound to.
        holder.downloadLayout.setOnClickListener(new PromoteClickListener(this, holder, packageManager, promoteApp));
    }

    public PromoteAdapter(Context context) {
        this.context = context;
    }

    /**
     * installed stays false until the first bind sets it.
     */
    public static class PromoteViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView icon;
        public TextView title, describe, downloadText;
        public LinearLayout downloadLayout;
        public ImageView downloadButton;
        public boolean installed = false;

        public PromoteViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.appIcon);
            title = itemView.findViewById(R.id.appTitle);
            describe = itemView.findViewById(R.id.appDescribe);
            downloadLayout = itemView.findViewById(R.id.appDownloadLayout);
            downloadButton = itemView.findViewById(R.id.appDownloadButton);
            downloadText = itemView.findViewById(R.id.appDownloadText);
        }
    }
}
