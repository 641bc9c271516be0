package gamma.anime.wallpaper.show.paging;

import config.AppConfig;

public class TabNewestPaging extends TabSuperPaging
{
    public static TabNewestPaging instance;

    @Override public boolean isSorted(int sortCol) { return AppConfig.isScrolling; }
    @Override public void setSorted(boolean stat, int sortCol) { AppConfig.isScrolling = stat; }

}
