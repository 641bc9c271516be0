/*
 * Carries one promoted app's package name, title and description text.
 */
package gamma.anime.wallpaper.element;

public class ElePromoteApp {

    public String packageName;
    public String title;
    public String describe;
}
