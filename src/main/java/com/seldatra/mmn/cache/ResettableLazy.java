package com.seldatra.mmn.cache;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResettableLazy<T> implements Resettable {
    @NotNull
    private volatile Lazy<? extends T> lazyHolder;
    @NotNull
    private final ResettableLazyManager manager;
    @NotNull
    private final Function0<T> init;

    public ResettableLazy(@NotNull ResettableLazyManager manager, @NotNull Function0<? extends T> init) {
        Intrinsics.checkParameterIsNotNull(manager, "manager");
        Intrinsics.checkParameterIsNotNull(init, "init");
        this.manager = manager;
        this.init = (Function0<T>) init;
        lazyHolder = createLazyHolder();
    }

    @NotNull
    public final ResettableLazyManager getManager() {
        return manager;
    }

    @NotNull
    public final Function0<T> getInit() {
        return init;
    }

    public final void setLazyHolder(@NotNull Lazy<? extends T> holder) {
        Intrinsics.checkParameterIsNotNull(holder, "<set-?>");
        lazyHolder = holder;
    }

    @NotNull
    public final Lazy<T> getLazyHolder() {
        return (Lazy<T>) lazyHolder;
    }

    public final T getValue(@Nullable Object thisRef, @NotNull KProperty<?> property) {
        Intrinsics.checkParameterIsNotNull(property, "property");
        return lazyHolder.getValue();
    }

    @Override
    public void reset() {
        lazyHolder = createLazyHolder();
    }

    // The delegate registers with its manager on first access, so a manager reset recreates it.
    @NotNull
    public final Lazy<T> createLazyHolder() {
        final class Initializer extends Lambda<T> implements Function0<T> {
            @Override // kotlin.jvm.functions.Function0
            public final T invoke() {
                ResettableLazy.this.getManager().register((Resettable) ResettableLazy.this);
                return ResettableLazy.this.getInit().invoke();
            }

            Initializer() {
                super(0);
            }
        }
        return LazyKt.lazy((Function0) new Initializer());
    }
}
