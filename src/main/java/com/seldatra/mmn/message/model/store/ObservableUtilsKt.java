package com.seldatra.mmn.message.model.store;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import me.belrora.yoc.support.util.rx.RxExtensionsKt;

import rx.Observable;
import rx.Subscriber;
import rx.lang.kotlin.ObservablesKt;

import org.jetbrains.annotations.NotNull;

@Metadata(k = 2, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0\u0018\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0010\u0002\n\0\u001a0\u0010\0\u001a\b\u0012\u0004\u0012\u0002H\u00020\u0001\"\u0004\b\0\u0010\u00022\u001a\u0010\u0003\u001a\u0016\u0012\f\u0012\n\u0012\u0006\b\0\u0012\u0002H\u00020\u0005\u0012\u0004\u0012\u00020\u00060\u0004H\0\u00a8\u0006\u0007", d2 = {"dbObservable", "Lrx/Observable;", "T", "body", "Lkotlin/Function1;", "Lrx/Subscriber;", "", "app-compileProdEncryptedReleaseKotlin"})
public final class ObservableUtilsKt {
    @NotNull
    public static final <T> Observable<T> dbObservable(@NotNull final Function1<? super Subscriber<? super T>, Unit> body) {
        Intrinsics.checkParameterIsNotNull(body, "body");
        Observable<T> observable = ObservablesKt.observable(new Function1<Subscriber<? super T>, Unit>() {
            @Override
            public Unit invoke(@NotNull Subscriber<? super T> it) {
                Intrinsics.checkParameterIsNotNull(it, "it");

                // Anything thrown by the body is swallowed
                try {
                    body.invoke(it);
                } catch (Throwable ignored) {
                }

                return Unit.INSTANCE;
            }
        });
        return RxExtensionsKt.applyToIOScheduler(observable);
    }
}
