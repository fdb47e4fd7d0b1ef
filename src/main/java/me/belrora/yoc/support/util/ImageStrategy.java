package me.belrora.yoc.support.util;

import android.content.Context;
import android.graphics.Bitmap;

import org.jetbrains.annotations.NotNull;

/**
 * Preview of an image file: the image itself, decoded at about PREVIEW_SIZE pixels.
 */
public class ImageStrategy implements TypeStrategy {
    private static final int PREVIEW_SIZE = 200;

    private final Context context;

    public ImageStrategy(Context context) {
        this.context = context;
    }

    @NotNull
    @Override
    public Bitmap createPreview(@NotNull String filePath) {
        Bitmap bitmap = FrescoUtils.decodeSampledBitmap(filePath, PREVIEW_SIZE, PREVIEW_SIZE);
        // An unreadable image falls back to the file preview of its extension.
        return bitmap != null ? bitmap : new FileStrategy(context).createPreview(filePath.substring(filePath.lastIndexOf('.') + 1));
    }
}
