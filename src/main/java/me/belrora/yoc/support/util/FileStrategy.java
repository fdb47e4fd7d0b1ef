/*
 * Draws a 200-pixel square bitmap filled with one grey-blue colour, with the given extension
 * written on it in white and upper-cased in the root locale. The context is used only to size the
 * text from 16 dp through AppUtils.dpToPx.
 */
package me.belrora.yoc.support.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Preview of a non-image file: a page-coloured square with the file's extension written on it.
 */
public class FileStrategy implements TypeStrategy {
    private static final int PREVIEW_SIZE = 200;

    private final Context context;

    public FileStrategy(Context context) {
        this.context = context;
    }

    @NotNull
    @Override
    public Bitmap createPreview(@NotNull String extension) {
        Bitmap bitmap = Bitmap.createBitmap(PREVIEW_SIZE, PREVIEW_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0x90, 0xA4, 0xAE));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(AppUtils.dpToPx(context, 16.0F));
        // The y value is the text baseline, so the label sits a little above the true centre. A
        // long extension is clipped at the bitmap's edges, not wrapped.
        canvas.drawText(extension.toUpperCase(Locale.ROOT), PREVIEW_SIZE / 2f, PREVIEW_SIZE / 2f, paint);
        return bitmap;
    }
}
