/*
 * Builds a non-null preview bitmap from the string given by the caller.
 */
package me.belrora.yoc.support.util;

import android.graphics.Bitmap;

import org.jetbrains.annotations.NotNull;

// 预览图生成策略
public interface TypeStrategy {
    @NotNull
    Bitmap createPreview(@NotNull String mimeType);
}
