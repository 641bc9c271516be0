/*
 * Holds one wallpaper row; the sync code fills only file and downloads.
 */
package gamma.anime.wallpaper.element;

public class EleWallPP {

    public int id;

    // main file name.
    public String file = "";
    public String tags = "";
    public String category = "";
    public int downloads = 0;
    public int limits = 0;
    public String favorite = "";
}
