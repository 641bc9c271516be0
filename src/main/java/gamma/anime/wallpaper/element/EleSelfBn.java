/*
 * Holds a self banner's package, title and content, all defaulting empty.
 */
package gamma.anime.wallpaper.element;

public class EleSelfBn {

    public String pkg = "";
    public String title = "";
    public String content = "";
}
