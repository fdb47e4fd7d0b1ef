package com.seldatra.mmn.cache;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(k = 1, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\u00006\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\b\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u0002\n\0\u0018\0*\u0004\b\0\u0010\u00012\u00020\u0002B\u001b\u0012\u0006\u0010\u0003\u001a\u00020\u0004\u0012\f\u0010\u0005\u001a\b\u0012\u0004\u0012\u00028\u00000\u0006\u00a2\u0006\u0002\u0010\u0007J$\u0010\u0012\u001a\u00028\u00002\b\u0010\u0013\u001a\u0004\u0018\u00010\u00142\n\u0010\u0015\u001a\u0006\u0012\u0002\b\u00030\u0016H\u0086\u0002\u00a2\u0006\u0002\u0010\u0017J\f\u0010\u0018\u001a\b\u0012\u0004\u0012\u00028\u00000\u000bJ\b\u0010\u0019\u001a\u00020\u001aH\u0016R\u0017\u0010\u0005\u001a\b\u0012\u0004\u0012\u00028\u00000\u0006\u00a2\u0006\b\n\0\u001a\u0004\b\b\u0010\tR$\u0010\n\u001a\b\u0012\u0004\u0012\u00028\u00000\u000b8\u0006@\u0006X\u0087\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\f\u0010\r\"\u0004\b\u000e\u0010\u000fR\u0011\u0010\u0003\u001a\u00020\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u0010\u0010\u0011\u00a8\u0006\u001b", d2 = {"Lcom/seldatra/mmn/support/utils/ResettableLazy;", "T", "Lcom/seldatra/mmn/support/utils/Resettable;", "manager", "Lcom/seldatra/mmn/support/utils/ResettableLazyManager;", "init", "Lkotlin/Function0;", "(Lcom/seldatra/mmn/support/utils/ResettableLazyManager;Lkotlin/jvm/functions/Function0;)V", "getInit", "()Lkotlin/jvm/functions/Function0;", "lazyHolder", "Lkotlin/Lazy;", "getLazyHolder", "()Lkotlin/Lazy;", "setLazyHolder", "(Lkotlin/Lazy;)V", "getManager", "()Lcom/seldatra/mmn/support/utils/ResettableLazyManager;", "getValue", "thisRef", "", "property", "Lkotlin/reflect/KProperty;", "(Ljava/lang/Object;Lkotlin/reflect/KProperty;)Ljava/lang/Object;", "makeInitBlock", "reset", "", "app-compileProdEncryptedReleaseKotlin"})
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
        @Metadata(k = 3, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0\u0004\n\u0002\b\u0004\u0010\0\u001a\u0002H\u0001\"\u0004\b\0\u0010\u0001H\n\u00a2\u0006\u0004\b\u0002\u0010\u0003", d2 = {"<anonymous>", "T", "invoke", "()Ljava/lang/Object;"})
        final class Initializer extends Lambda implements Function0<T> {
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
