package wallpaper.app.core.ui.tasks;

import android.view.View;

import gamma.anime.wallpaper.show.paging.TabSuperPaging;

/**
 * Moves a paging's current page by step pages within 0 .. pageCount - 1, loading the 108-row
 * chunk of the new page first when it lies in another one. Nothing happens past either end.
 */
public class MovePageTask implements Runnable {
    public final TabSuperPaging paging;
    public final int step;

    @Override
    public void run() {
        final int page = paging.currentPage + step;
        if (page < 0 || page >= paging.pageCount) {
            return;
        }
        paging.loading = true;
        showProgress(View.VISIBLE);
        try {
            if (page * 9 / 108 != paging.currentPage * 9 / 108) {
                paging.loadPage(page);
            }
            paging.currentPage = page;
            paging.showPageItems(page);
        } finally {
            paging.loading = false;
            showProgress(View.GONE);
        }
    }

    private void showProgress(final int visibility) {
        paging.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                paging.progressBar.setVisibility(visibility);
            }
        });
    }

    public MovePageTask(TabSuperPaging paging, int step) {
        this.paging = paging;
        this.step = step;
    }
}
