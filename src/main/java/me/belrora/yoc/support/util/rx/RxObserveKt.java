/*
 * Builds observers from Kotlin function values. Each factory checks its argument for null, then
 * wraps the callback or initializer in ObserveNextOf, ObserveOf or ObserveCompletedOf. bindTo
 * joins both steps by subscribing an Observable to a new ObserveOf built from init.
 */
package me.belrora.yoc.support.util.rx;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

/**
 * Factory methods for [ObserveNextOf]
 */

public final class RxObserveKt {

    @NotNull
    public static final <T> ObserveNextOf<T> observeNextOf(@NotNull Function1<? super T, Unit> onNext) {
        Intrinsics.checkParameterIsNotNull(onNext, "onNext");
        // The callback goes straight to the ObserveNextOf constructor; this method sets no other
        // handler.
        return new ObserveNextOf(onNext);
    }

    @NotNull
    public static final <T> Observer<T> observeOf(@NotNull Function1<? super Observer<T>, Unit> init) {

        Intrinsics.checkParameterIsNotNull(init, "init");
        return (Observer) (new ObserveOf(init));
    }

    @NotNull
    public static final <T> ObserveCompletedOf<T> observeCompletedOf(@NotNull Function0<Unit> onCompleted) {
        Intrinsics.checkParameterIsNotNull(onCompleted, "onCompleted");
        return new ObserveCompletedOf(onCompleted);
    }

    @NotNull
    public static final <T> Subscription bindTo(@NotNull Observable<T> $receiver,
            @NotNull Function1<? super ObserveOf<T>, Unit> init) {

        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(init, "init");
        // The returned Subscription is the caller's handle to stop delivery, for example by adding
        // it to a CompositeSubscription with plusAssign.
        Subscription subscription = $receiver.subscribe((Observer) (new ObserveOf(init)));
        Intrinsics.checkExpressionValueIsNotNull(subscription, "subscribe(ObserveOf(init))");
        return subscription;
    }
}
