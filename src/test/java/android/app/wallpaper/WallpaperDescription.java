package android.app.wallpaper;

/**
 * An empty stand-in for an SDK 36 class. Robolectric 4.18.1's WallpaperManager shadow names it in
 * its method signatures, so on SDK 35 (whose android-all lacks it) the shadow cannot be read and
 * WallpaperManager cannot even load. The methods that use it run only on SDK 36.
 */
public final class WallpaperDescription {
}
