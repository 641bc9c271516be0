/*
 * Newest tab with the inherited paging. Its reload-pending flag is the static
 * AppConfig.newestReloadPending, which onResume checks and clears.
 */
package gamma.anime.wallpaper.show.paging;

import config.AppConfig;

public class TabNewestPaging extends TabSuperPaging
{
    public static TabNewestPaging instance;

    @Override public boolean isReloadPending(int sortCol) { return AppConfig.newestReloadPending; }
    @Override public void setReloadPending(boolean pending, int sortCol) { AppConfig.newestReloadPending = pending; }

}
