package gamma.anime.wallpaper.show.paging;

import config.AppConfig;

public class TabHottestPaging extends TabSuperPaging
{
    public static TabHottestPaging instance;

    @Override public boolean isSorted(int sortCol) { return AppConfig.isAnimating; }
    @Override public void setSorted(boolean stat, int sortCol) { AppConfig.isAnimating = stat; }
    
}
