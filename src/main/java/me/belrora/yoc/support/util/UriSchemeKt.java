/*
 * Checks whether a Uri uses the content or file scheme, comparing without regard to case.
 */
package me.belrora.yoc.support.util;

import android.net.Uri;

import kotlin.text.StringsKt;
import org.jetbrains.annotations.NotNull;

public final class UriSchemeKt {
    @NotNull
    public static final String getSchemeContent(@NotNull Uri receiver) {
        // The receiver is not used; the scheme name is fixed.
        return "content";
    }

    @NotNull
    public static final String getSchemeFile(@NotNull Uri receiver) {
        return "file";
    }

    public static final boolean isContent(@NotNull Uri receiver) {
        // Kotlin's null-aware equals returns false for a Uri with no scheme instead of throwing.
        return StringsKt.equals(receiver.getScheme(), getSchemeContent(receiver), true);
    }

    public static final boolean isFile(@NotNull Uri receiver) {
        return StringsKt.equals(receiver.getScheme(), getSchemeFile(receiver), true);
    }
}
