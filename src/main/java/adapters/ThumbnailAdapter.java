/*
 * Shows the wallpaper thumbnails of one TabSuperPaging tab in a RecyclerView, sized from AppConfig
 * for grid or list mode. Each bind gives the image view a fresh Fresco hierarchy whose progress
 * drawable hides the row's ProgressBar once loading completes, then starts the thumbnail download
 * from the current server. A tap opens XPage for that wallpaper, records the position on the
 * paging fragment, and starts it for a result keyed by paging.mode. photos is set from outside.
 */
package adapters;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import config.AppConfig;

import lib.app.core.ui.callback.PagingHost;

import gamma.anime.wallpaper.MyNetTool;
import gamma.anime.wallpaper.R;
import gamma.anime.wallpaper.element.EleWallPP;
import gamma.anime.wallpaper.show.page.XPage;
import gamma.anime.wallpaper.show.paging.TabSuperPaging;

import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter {

    /**
     * Fresco drives the progress drawable's level from 0 to 10000 as the image loads, so level
     * 10000 means the load has finished and the bar can be hidden.
     */
    public static class ProgressDrawable extends AnimationDrawable {
        public ProgressBar progressBar;

        public ProgressDrawable(ProgressBar p) {
            this.progressBar = p;
        }

        @Override
        public boolean onLevelChange(int level) {
            if (level >= 10000) {
                progressBar.setVisibility(View.GONE);
            }
            return super.onLevelChange(level);
        }
    }

    public TabSuperPaging paging;
    public List<EleWallPP> photos;
    public PagingHost listener;
    /**
     * Fixed at construction and applied only in onCreateViewHolder, so it decides the size of
     * every view this adapter creates.
     */
    public boolean gridMode;

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.adapter_thumbnails_grid, parent, false);
        SimpleDraweeView draweeView = view.findViewById(R.id.a_thumb_view);
        ViewGroup.LayoutParams params = draweeView.getLayoutParams();
        // Grid sizes are set first and then overwritten in list mode, so the list branch wins
        // whenever gridMode is false.
        params.width = AppConfig.gridThumbWidth;
        params.height = AppConfig.gridThumbHeight;
        if (!gridMode) {
            params.width = AppConfig.listThumbWidth;
            params.height = AppConfig.listThumbHeight;
        }
        draweeView.setLayoutParams(params);
        return new ThumbViewHolder(view);
    }

    @Override

    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder _holder, int position) {
        ThumbViewHolder holder = (ThumbViewHolder) _holder;
        final EleWallPP photo = photos.get(position);
        // A null entry leaves the holder untouched, so a recycled view keeps whatever it showed
        // before.
        if (photo == null) {
            return;
        }
        // The bar is shown again on each bind because a recycled holder may still have it hidden
        // from an earlier finished load.
        holder.progress.setVisibility(View.VISIBLE);

        // A new hierarchy per bind ties the ProgressDrawable to this holder's own bar.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(paging.getResources()).
                setProgressBarImage(new ProgressDrawable(holder.progress));
        GenericDraweeHierarchy draweeHierarchy = builder.build();
        holder.thumb.setHierarchy(draweeHierarchy);
        // AppConfig.serverIndex is read at bind time.
        MyNetTool.getInstance().downloadThumbnail(paging.getContext(), holder.thumb,
                "thumb/" + photo.file, AppConfig.serverIndex);
    }

    public ThumbnailAdapter(TabSuperPaging paging, boolean grid) {
        this.paging = paging;
        this.gridMode = grid;
    }

    /**
     * Non-static so the click handler reads the adapter's current photos list and paging fragment.
     */
    public class ThumbViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView thumb;
        public ProgressBar progress;

        public ThumbViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.a_thumb_view);
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken at tap time because the row may have moved since it
                    // was bound.
                    int position = getAdapterPosition();
                    // A row that has no position yet, or no wallpaper, ignores the tap.
                    if (position == RecyclerView.NO_POSITION) return;
                    EleWallPP photo = photos.get(position);
                    // Open the full-size page for the tapped thumbnail
                    FragmentActivity activity = paging.getActivity();
                    // getActivity is null when the fragment is not attached, and then the tap is
                    // ignored.
                    if (activity != null && photo != null) {
                        Intent intent = new Intent(paging.getActivity(), XPage.class);
                        intent.putExtra("position", position);
                        intent.putExtra("file", photo.file);
                        intent.putExtra("requestCode", paging.mode);
                        // The position is stored on the paging fragment before XPage starts, so
                        // the fragment holds it while XPage is open.
                        paging.scrollPosition = position;
                        ActivityCompat.startActivityForResult(activity, intent, paging.mode, null);
                    }
                }
            });
            progress = itemView.findViewById(R.id.a_thumb_view_progress);
        }
    }
}
