package com.seldatra.mmn.cache;

import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

@Metadata(k = 2, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0\u0018\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u001a(\u0010\0\u001a\b\u0012\u0004\u0012\u0002H\u00020\u0001\"\u0004\b\0\u0010\u00022\u0006\u0010\u0003\u001a\u00020\u00042\f\u0010\u0005\u001a\b\u0012\u0004\u0012\u0002H\u00020\u0006\u001a\u0006\u0010\u0007\u001a\u00020\u0004\u00a8\u0006\b", d2 = {"resettableLazy", "Lcom/seldatra/mmn/support/utils/ResettableLazy;", "T", "manager", "Lcom/seldatra/mmn/support/utils/ResettableLazyManager;", "init", "Lkotlin/Function0;", "resettableManager", "app-compileProdEncryptedReleaseKotlin"})
public final class ResettableLazyKt {
    @NotNull
    public static final <T> ResettableLazy<T> createResettableLazy(@NotNull ResettableLazyManager manager, @NotNull Function0<? extends T> init) {
        Intrinsics.checkParameterIsNotNull(manager, "manager");
        Intrinsics.checkParameterIsNotNull(init, "init");
        return new ResettableLazy<>(manager, init);
    }

    @NotNull
    public static final ResettableLazyManager createResettableManager() {
        return new ResettableLazyManager();
    }
}
