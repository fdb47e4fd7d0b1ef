/*
 * Builds Observables for database work. dbObservable wraps a block that emits to a subscriber,
 * sends anything that block throws to the subscriber's onError, and passes the result through
 * applyToIOScheduler before returning it.
 */
package com.seldatra.mmn.message.model.store;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import me.belrora.yoc.support.util.rx.RxExtensionsKt;

import rx.Observable;
import rx.Subscriber;
import rx.lang.kotlin.ObservablesKt;

import org.jetbrains.annotations.NotNull;

public final class ObservableUtilsKt {
    @NotNull
    public static final <T> Observable<T> dbObservable(@NotNull final Function1<? super Subscriber<? super T>, Unit> body) {
        Intrinsics.checkParameterIsNotNull(body, "body");
        Observable<T> observable = ObservablesKt.observable(new Function1<Subscriber<? super T>, Unit>() {
            @Override
            public Unit invoke(@NotNull Subscriber<? super T> it) {
                Intrinsics.checkParameterIsNotNull(it, "it");

                // Anything thrown by the body is passed to the subscriber
                try {
                    // The body must emit its own values and call onCompleted; this wrapper only
                    // adds error delivery.
                    body.invoke(it);
                } catch (Throwable error) {
                    it.onError(error);
                }

                return Unit.INSTANCE;
            }
        });
        return RxExtensionsKt.applyToIOScheduler(observable);
    }
}
