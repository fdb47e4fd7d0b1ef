package com.seldatra.mmn.cache;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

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
