/*
 * MovePageTask with its step fixed at -1, one page back.
 */
package wallpaper.app.core.ui.tasks;

import gamma.anime.wallpaper.show.paging.TabSuperPaging;

public class PrevPageTask extends MovePageTask {

    public PrevPageTask(TabSuperPaging paging) {
        super(paging, -1);
    }
}
