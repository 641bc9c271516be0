package gamma.anime.wallpaper;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import gamma.anime.wallpaper.zoom.XDraweeView;

public class MyNetTool {

    static {
        System.loadLibrary("animegamma");
    }

    public static volatile MyNetTool instance = null;

    public static MyNetTool getInstance() {
        if (instance == null) {
            synchronized (MyNetTool.class) {
                if (instance == null) {
                    instance = new MyNetTool();
                }
            }
        }
        return instance;
    }

    public native String downloadPromoteAppIcon(Context context, SimpleDraweeView simpleDraweeView, String iconFile);

    public native String downloadSelfBnIcon(Context context, SimpleDraweeView simpleDraweeView, String iconFile);

    public native String readRemotePath(Context context, String pathName, int pageIndex);

    public native String loadPromoteAppsFile(Context context, String promoteAppsFileStr);

    public native String downloadThumbnail(Context context, SimpleDraweeView simpleDraweeView, String mainFileStr, int autoBreathing);

    public native ImageRequest getImageRequest(Context context, String mainFileStr, int autoBreathing);

    public native String downloadX(Context context, XDraweeView xDraweeView, String mainFileStr, int autoBreathing);
}
