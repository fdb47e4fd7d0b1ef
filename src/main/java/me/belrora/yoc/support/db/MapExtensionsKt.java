/*
 * Copies every entry of a string map into a new ContentValues, each value stored as a string under
 * its key; an empty map yields an empty ContentValues.
 */
package me.belrora.yoc.support.db;

import android.content.ContentValues;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

public final class MapExtensionsKt {
    @NotNull
    public static final ContentValues toContentValues(@NotNull Map<String, String> receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        ContentValues result = new ContentValues();

        for(Map.Entry item : receiver.entrySet()) {
            result.put((String)item.getKey(), (String)item.getValue());
        }

        return result;
    }
}
