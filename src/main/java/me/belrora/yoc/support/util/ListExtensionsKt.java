package me.belrora.yoc.support.util;

import d.Metadata;
import d.g.a.Function1;
import d.g.b.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.a.a.NotNull;

@Metadata(a = 2, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0\u0018\n\0\n\u0002\u0010 \n\u0002\b\u0003\n\u0002\u0010\u000b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\u001a*\u0010\0\u001a\b\u0012\u0004\u0012\u0002H\u00020\u0001\"\u0004\b\0\u0010\u0002*\b\u0012\u0004\u0012\u0002H\u00020\u00012\f\u0010\u0003\u001a\b\u0012\u0004\u0012\u0002H\u00020\u0001\u001a$\u0010\u0004\u001a\u00020\u0005\"\u0004\b\0\u0010\u0002*\b\u0012\u0004\u0012\u0002H\u00020\u00012\f\u0010\u0003\u001a\b\u0012\u0004\u0012\u0002H\u00020\u0001\u001a0\u0010\u0006\u001a\b\u0012\u0004\u0012\u0002H\u00020\u0001\"\u0004\b\0\u0010\u0002*\b\u0012\u0004\u0012\u0002H\u00020\u00012\u0012\u0010\u0007\u001a\u000e\u0012\u0004\u0012\u0002H\u0002\u0012\u0004\u0012\u00020\u00050\b\u00a8\u0006\t", e = {"intersect",
        "", "T", "another", "removeAll", "", "removeIf", "predicate", "Lkotlin/Function1;",
        "app-compileProdEncryptedReleaseKotlin"})
public final class ListExtensionsKt {
    @NotNull public static final <T> List<T> removeIf(@NotNull List<? extends T> $receiver, @NotNull Function1<? super T, Boolean> predicate) {
        Intrinsics.f($receiver, "$receiver");
        Intrinsics.f(predicate, "predicate");

        Collection<T> result = new ArrayList<>();
        for (T item : $receiver) {
            if (!predicate.invoke(item).booleanValue()) {
                result.add(item);
            }
        }
        return (List<T>) result;
    }

    @NotNull public static final <T> List<T> intersect(@NotNull List<? extends T> $receiver, @NotNull List<? extends T> another) {
        Intrinsics.f($receiver, "$receiver");
        Intrinsics.f(another, "another");

        ArrayList<T> copy = new ArrayList<>();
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
        Intrinsics.f($receiver, "$receiver");
        Intrinsics.f(another, "another");

        ArrayList copy = new ArrayList();
        copy.addAll((Collection)$receiver);
        Object target = copy;
        return ((Collection)target).removeAll(another);
    }
}
