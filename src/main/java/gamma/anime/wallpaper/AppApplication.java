/*
 * Sets up app-wide services at process start: records the package name in AppConfig, builds a
 * Fresco image pipeline whose cache keys come from a shared PackageCacheKeyFactory, then starts
 * Flurry analytics and the Audience Network SDK. An exception anywhere in this chain falls back to
 * initializing Fresco with its default configuration.
 */
package gamma.anime.wallpaper;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.flurry.android.FlurryAgent;

import config.AppConfig;
import lib.app.core.image.PackageCacheKeyFactory;

public class AppApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // The package name must be stored first because the cache key factory below is built
            // from it.
            AppConfig.packageName = this.getPackageName();

            // config cache key factory and initialize fresco.
            ImagePipelineConfig.Builder imagePipelineBuilder = ImagePipelineConfig.newBuilder(this);
            PackageCacheKeyFactory packageCacheKeyFactory;
            // Locking the class means the factory is created at most once and the same instance is
            // reused if one already exists.
            synchronized (PackageCacheKeyFactory.class) {
                if (PackageCacheKeyFactory.instance == null) {
                    PackageCacheKeyFactory.instance = new PackageCacheKeyFactory(AppConfig.packageName);
                }
                packageCacheKeyFactory = PackageCacheKeyFactory.instance;
            }
            ImagePipelineConfig config = imagePipelineBuilder.setCacheKeyFactory(packageCacheKeyFactory).build();
            Fresco.initialize(this, config);

            // flurry agent init
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .build(this, "YOUR_FLURRY_API_KEY");

            AudienceNetworkAds.initialize(this);

        } catch (Exception ex) {

            Fresco.initialize(this);
            ex.printStackTrace();
        }
    }
}
