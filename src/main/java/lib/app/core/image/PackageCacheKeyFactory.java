package lib.app.core.image;

import android.net.Uri;

import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;

/**
 * Fresco cache keys made of the package name and the image's path. The same file comes from
 * either server, so the host is left out of the key.
 */
public class PackageCacheKeyFactory extends DefaultCacheKeyFactory {
    public static volatile PackageCacheKeyFactory instance;
    public final String packageName;

    public PackageCacheKeyFactory(String packageName) {
        this.packageName = packageName;
    }

    @Override
    protected Uri getCacheKeySourceUri(Uri sourceUri) {
        return Uri.parse("cache://" + packageName + sourceUri.getPath());
    }
}
