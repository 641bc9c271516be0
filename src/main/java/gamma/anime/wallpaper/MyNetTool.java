/*
 * Builds server URLs by joining an entry of the wallpaper_servers string array with a relative
 * path. Image helpers hand that URL to a Fresco drawee view or wrap it in an ImageRequest.
 * readRemotePath performs a blocking GET and returns the body text via
 * MyCustomTool.streamToString. The class is reached through a lazily created shared instance.
 */
package gamma.anime.wallpaper;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import config.AppConfig;

import gamma.anime.wallpaper.zoom.XDraweeView;

import java.net.HttpURLConnection;
import java.net.URL;

public class MyNetTool {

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

    /**
     * The server for an index, from the wallpaper_servers setting.
     */
    private String server(Context context, int serverIndex) {
        // An index outside the array throws ArrayIndexOutOfBoundsException. Inside readRemotePath
        // that is caught and yields null; elsewhere it reaches the caller.
        return context.getResources().getStringArray(R.array.wallpaper_servers)[serverIndex];
    }

    public String downloadPromoteAppIcon(Context context, SimpleDraweeView simpleDraweeView, String iconFile) {
        // For iconFile "abc" the path is icons/abc.png on the configured server.
        return downloadThumbnail(context, simpleDraweeView, "icons/" + iconFile + ".png", AppConfig.serverIndex);
    }

    public String downloadSelfBnIcon(Context context, SimpleDraweeView simpleDraweeView, String iconFile) {
        return downloadPromoteAppIcon(context, simpleDraweeView, iconFile);
    }

    /**
     * GETs the server's pathName and returns the body, or null when that fails.
     */
    public String readRemotePath(Context context, String pathName, int serverIndex) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server(context, serverIndex) + pathName).openConnection();
            // Connecting and reading each time out after 10000 ms, and those failures are caught
            // below and give null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                // Any status other than 200 returns null without reading the body; disconnect in
                // finally runs on both paths.
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK
                        ? MyCustomTool.streamToString(connection.getInputStream()) : null;
            } finally {
                connection.disconnect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public String loadPromoteAppsFile(Context context, String fileName) {
        return readRemotePath(context, fileName, AppConfig.serverIndex);
    }

    /**
     * No bytes are fetched here: the view is given the URL and Fresco loads it asynchronously, and
     * the URL is returned to the caller.
     */
    public String downloadThumbnail(Context context, SimpleDraweeView simpleDraweeView, String filePath, int serverIndex) {
        String url = server(context, serverIndex) + filePath;
        simpleDraweeView.setImageURI(url);
        return url;
    }

    public ImageRequest getImageRequest(Context context, String filePath, int serverIndex) {
        return ImageRequest.fromUri(server(context, serverIndex) + filePath);
    }

    public String downloadX(Context context, XDraweeView xDraweeView, String filePath, int serverIndex) {
        return downloadThumbnail(context, xDraweeView, filePath, serverIndex);
    }
}
