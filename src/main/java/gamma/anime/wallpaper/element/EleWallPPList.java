/*
 * Pairs a status flag, zero by default, with a wallpaper entry list.
 */
package gamma.anime.wallpaper.element;

import java.util.List;

public class EleWallPPList {

    public int ok = 0;

    public List<EleWallPP> eleWallPPList;
}
