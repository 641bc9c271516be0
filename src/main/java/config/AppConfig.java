/*
 * Holds process-wide mutable state as static fields shared across the app: screen and thumbnail
 * dimensions, crop and preview rectangles, UI flags, the selected category and server index, and
 * the current EleSettings. No access is synchronized, and each value keeps its default here until
 * other code writes it.
 */
package config;

import android.graphics.Matrix;
import android.graphics.RectF;

import gamma.anime.wallpaper.element.EleSettings;

public class AppConfig {
    public static boolean isSelecting = false, isLaunched, isPreview;
    public static String packageName = "", selectedCategory = "All";
    public static int serverIndex, screenWidth = 480, screenHeight = 960;
    public static float scaleRatio = 0.5F;
    /**
     * ThumbnailAdapter reads these sizes when it creates views, so later changes affect only views
     * created afterwards.
     */
    public static int gridThumbWidth = 80, gridThumbHeight = 120, listThumbWidth = 80, listThumbHeight = 120;
    public static float minWidth = 480, minHeight = 800, maxWidth = 1000, maxHeight = 1000;
    public static RectF cropRect, tempRect = new RectF(), previewRect = new RectF(), frameRect = new RectF();
    public static RectF visibleRect = new RectF(), clipRect = new RectF();
    public static boolean isDragging;
    public static float rotation = 0F;
    public static boolean isFullscreen = false, newestReloadPending = false, hottestReloadPending = false;
    public static Matrix transformMatrix;
    /*
    * AppSettings
    * */
    public static EleSettings settings = new EleSettings();
}
