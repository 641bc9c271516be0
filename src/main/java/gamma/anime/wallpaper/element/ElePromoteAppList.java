/*
 * Pairs a status flag with a list of promoted app entries.
 */
package gamma.anime.wallpaper.element;

import java.util.List;

public class ElePromoteAppList {

    public int ok = 0;
    public List<ElePromoteApp> elePromoteAppList;
}
