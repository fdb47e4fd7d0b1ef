/*
 * Kotlin-style list helpers that take the receiver list as their first parameter. removeIf and
 * intersect build new lists and leave their inputs unchanged, while removeAll changes the receiver
 * in place. Each method first rejects null arguments through Intrinsics.checkParameterIsNotNull.
 */
package me.belrora.yoc.support.util;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ListExtensionsKt {
    @NotNull public static final <T> List<T> removeIf(@NotNull List<? extends T> $receiver, @NotNull Function1<? super T, Boolean> predicate) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(predicate, "predicate");

        Collection<T> result = new ArrayList<>();
        for (T item : $receiver) {
            // Keeps items for which the predicate is false: with predicate "is even", [1, 2, 3]
            // gives [1, 3].
            if (!predicate.invoke(item).booleanValue()) {
                result.add(item);
            }
        }
        return (List<T>) result;
    }

    @NotNull public static final <T> List<T> intersect(@NotNull List<? extends T> $receiver, @NotNull List<? extends T> another) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(another, "another");

        ArrayList<T> copy = new ArrayList<>();
        // The result keeps receiver order and duplicates: [a, a, b] intersected with [a] gives [a,
        // a].
        copy.addAll((Collection) $receiver);
        Collection<T> result = new ArrayList<>();
        for (T item : copy) {
            if (another.contains(item)) {
                result.add(item);
            }
        }
        return (List<T>) result;
    }

    public static final <T> boolean removeAll(@NotNull List<? extends T> $receiver, @NotNull List<? extends T> another) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(another, "another");

        // Returns true if at least one element was removed; the raw Collection cast gets past the
        // wildcard element type, and the receiver must support removal.
        return ((Collection)$receiver).removeAll(another);
    }
}
