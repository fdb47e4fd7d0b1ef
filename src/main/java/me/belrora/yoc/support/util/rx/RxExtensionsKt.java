/*
 * Static helpers in Kotlin extension form that take the extended object as $receiver. The two
 * plusAssign overloads add a Subscription to a CompositeSubscription or a Binder, and the two
 * Observable helpers choose the thread for delivery or for subscription. Each helper first checks
 * its arguments with Intrinsics, which throws on null.
 */
package me.belrora.yoc.support.util.rx;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import me.belrora.yoc.support.util.Binder;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public final class RxExtensionsKt {

    public static final void plusAssign(@NotNull CompositeSubscription $receiver, @NotNull Subscription subscription) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(subscription, "subscription");
        $receiver.add(subscription);
    }

    public static final void plusAssign(@NotNull Binder $receiver, @NotNull Subscription subscription) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(subscription, "subscription");
        $receiver.add(subscription);
    }

    @NotNull
    public static final <T> Observable<T> applyToMainThread(@NotNull Observable<T> $receiver) {

        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        // observeOn moves only downstream notifications onto the Android main thread; upstream
        // work keeps its own scheduler.
        Observable<T> observable = $receiver.observeOn(AndroidSchedulers.mainThread());
        Intrinsics.checkExpressionValueIsNotNull(observable, "this.observeOn(AndroidSchedulers.mainThread())");
        return observable;
    }

    @NotNull
    public static final <T> Observable<T> applyToIOScheduler(@NotNull Observable<T> $receiver) {

        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        // subscribeOn sets where the source is subscribed and does its work, here the shared IO
        // scheduler. Pairing it with applyToMainThread runs work off the main thread and delivers
        // results on it.
        Observable<T> observable = $receiver.subscribeOn(Schedulers.io());
        Intrinsics.checkExpressionValueIsNotNull(observable, "this.subscribeOn(Schedulers.io())");
        return observable;
    }
}
