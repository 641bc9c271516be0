/*
 * Runs three steps in order on the paging: refresh pageCount, reload the chunk holding
 * currentPage, then show that page's items.
 */
package wallpaper.app.core.ui.tasks;

import gamma.anime.wallpaper.show.paging.TabSuperPaging;

/**
 * Reloads the current page in the paging's sort order.
 */
public class SortedLoadTask implements Runnable {
    public final TabSuperPaging paging;

    @Override
    public void run() {
        paging.updatePageCount();
        // Unlike MovePageTask, the chunk is reloaded even though the page stays the same, so a
        // changed order takes effect.
        paging.loadPage(paging.currentPage);
        paging.showPageItems(paging.currentPage);
    }

    public SortedLoadTask(TabSuperPaging paging) {
        this.paging = paging;
    }
}
