package gamma.anime.wallpaper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

import lib.app.core.image.PackageCacheKeyFactory;

/**
 * The host's part under Robolectric, which has no native libraries: SoLoader in test mode, and
 * Fresco again on Java memory with the app's own cache key factory.
 */
public class HostApplication extends AppApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setCacheKeyFactory(PackageCacheKeyFactory.instance)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}
