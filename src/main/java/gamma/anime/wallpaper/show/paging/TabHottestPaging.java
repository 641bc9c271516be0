/*
 * Hottest tab with the inherited paging. Its reload-pending flag is the static
 * AppConfig.hottestReloadPending, which onResume checks and clears.
 */
package gamma.anime.wallpaper.show.paging;

import config.AppConfig;

public class TabHottestPaging extends TabSuperPaging
{
    public static TabHottestPaging instance;

    @Override public boolean isReloadPending(int sortCol) { return AppConfig.hottestReloadPending; }
    @Override public void setReloadPending(boolean pending, int sortCol) { AppConfig.hottestReloadPending = pending; }
    
}
