/*
 * Shuffle tab that adds nothing beyond the inherited TabSuperPaging behavior.
 */
package gamma.anime.wallpaper.show.paging;

public class TabShufflePaging extends TabSuperPaging
{
    public static TabShufflePaging instance;

}
