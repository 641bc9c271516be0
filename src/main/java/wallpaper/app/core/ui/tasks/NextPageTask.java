/*
 * MovePageTask with its step fixed at +1, one page forward.
 */
package wallpaper.app.core.ui.tasks;

import gamma.anime.wallpaper.show.paging.TabSuperPaging;

public class NextPageTask extends MovePageTask {

    public NextPageTask(TabSuperPaging paging) {
        super(paging, 1);
    }
}
