package me.belrora.yoc.support.util;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.soloader.SoLoader;

/**
 * Fresco set-up and image loading.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Starts Fresco with Java-heap memory and the Java transcoder, so no native code is needed.
     */
    public static void initFresco(Context context) {
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                .setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build();
        if (context.getApplicationInfo().nativeLibraryDir == null) {
            // No native library folder (a plain JVM): nothing native is loaded, Fresco runs on Java.
            SoLoader.setInTestMode();
        }
        Fresco.initialize(context, config);
    }

    /**
     * Shows the image at uri decoded at about width x height pixels, not at full size.
     */
    public static void showResizedImage(SimpleDraweeView view, Uri uri, int width, int height) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .build();
        view.setController(controller);
    }
}
