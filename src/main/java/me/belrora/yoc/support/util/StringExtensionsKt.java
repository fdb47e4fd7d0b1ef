/*
 * Static string helpers taking the string as their first argument: an MD5 digest delegated to
 * HashUtils, and a check for whether a string ends with any suffix from a collection.
 */
package me.belrora.yoc.support.util;

import java.util.Collection;

import kotlin.text.StringsKt;
import org.jetbrains.annotations.NotNull;

public final class StringExtensionsKt {
    @NotNull
    public static final String md5(@NotNull String receiver) {
        String hash = HashUtils.md5(receiver);
        return hash;
    }

    /**
     * Stops at the first suffix that matches; an empty collection gives false.
     */
    public static final boolean endsWithAny(@NotNull String receiver, @NotNull Collection<String> suffixList, boolean ignoreCase) {
        for (String suffix : suffixList) {
            if (StringsKt.endsWith(receiver, suffix, ignoreCase)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses case-sensitive matching, so "a.PDF" does not match ".pdf".
     */
    public static final boolean endsWithAny(@NotNull String receiver, @NotNull Collection<String> suffixList) {
        return endsWithAny(receiver, suffixList, false);
    }
}
