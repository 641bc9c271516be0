/*
 * Runnable that only calls the paging's loadRandomPage, so that call can be handed to whatever
 * executor the caller uses.
 */
package wallpaper.app.core.ui.tasks;

import gamma.anime.wallpaper.show.paging.TabSuperPaging;

public class RandomLoadTask implements Runnable {
    public final TabSuperPaging paging;

    @Override
    public void run() {
        paging.loadRandomPage();
    }

    public RandomLoadTask(TabSuperPaging paging) {
        this.paging = paging;
    }
}
