package me.belrora.yoc.app.model;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Subscribes to observables and binds the subscriptions to
 * lifecycle events.
 */
public interface LifecycleSubscriber {

    /**
     * Same as {@link Observable#subscribe()} but bound to the lifecycle.
     */
    @NotNull
    <T> Subscription bindSubscribe(@NotNull Observable<T> observable);

    /**
     * Subscribes to the observable until the given lifecycle event.
     */
    @NotNull
    <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull LifecycleEvent untilEvent);

    /**
     * @see LifecycleSubscriber#bindSubscribe(Observable, LifecycleEvent)
     */
    @NotNull
    <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Action1<? super T> onNext);

    /**
     * @see LifecycleSubscriber#bindSubscribe(Observable, LifecycleEvent)
     */
    @NotNull
    <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Action1<? super T> onNext,
                                   @NotNull Action1<Throwable> onError);

    /**
     * @see LifecycleSubscriber#bindSubscribe(Observable, LifecycleEvent)
     */
    @NotNull
    <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Action1<? super T> onNext,
                                   @NotNull Action1<Throwable> onError, @NotNull Action0 onComplete);

    /**
     * @see LifecycleSubscriber#bindSubscribe(Observable, LifecycleEvent)
     */
    @NotNull
    <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Action1<? super T> onNext,
                                   @NotNull LifecycleEvent untilEvent);

    /**
     * @see LifecycleSubscriber#bindSubscribe(Observable, LifecycleEvent)
     */
    @NotNull
    <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Action1<? super T> onNext,
                                   @NotNull Action1<Throwable> onError, @NotNull LifecycleEvent untilEvent);

    /**
     * @see LifecycleSubscriber#bindSubscribe(Observable, LifecycleEvent)
     */
    @NotNull
    <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Action1<? super T> onNext,
                                   @NotNull Action1<Throwable> onError, @NotNull Action0 onComplete,
                                   @NotNull LifecycleEvent untilEvent);

    /**
     * @see LifecycleSubscriber#bindSubscribe(Observable, LifecycleEvent)
     */
    @NotNull
    <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Subscriber<? super T> subscriber);

    /**
     * @see LifecycleSubscriber#bindSubscribe(Observable, LifecycleEvent)
     */
    @NotNull
    <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Subscriber<? super T> subscriber,
                                   @NotNull LifecycleEvent untilEvent);

    /**
     * @see LifecycleSubscriber#bindSubscribe(Observable, LifecycleEvent)
     */
    @NotNull
    <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Observer<? super T> observer);

    /**
     * @see LifecycleSubscriber#bindSubscribe(Observable, LifecycleEvent)
     */
    @NotNull
    <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Observer<? super T> observer,
                                   @NotNull LifecycleEvent untilEvent);

    /**
     * @see LifecycleSubscriber#bindSubscribe(Observable, LifecycleEvent)
     */
    @NotNull
    <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Function1<? super T, Unit> onNext);

    /**
     * @see LifecycleSubscriber#bindSubscribe(Observable, LifecycleEvent)
     */
    @NotNull
    <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Function1<? super T, Unit> onNext,
                                   @NotNull Function1<? super Throwable, Unit> onError);

    /**
     * @see LifecycleSubscriber#bindSubscribe(Observable, LifecycleEvent)
     */
    @NotNull
    <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Function1<? super T, Unit> onNext,
                                   @NotNull Function1<? super Throwable, Unit> onError, @NotNull Function0<Unit> onComplete);

    /**
     * @see LifecycleSubscriber#bindSubscribe(Observable, LifecycleEvent)
     */
    @NotNull
    <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Function1<? super T, Unit> onNext,
                                   @NotNull LifecycleEvent untilEvent);

    /**
     * @see LifecycleSubscriber#bindSubscribe(Observable, LifecycleEvent)
     */
    @NotNull
    <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Function1<? super T, Unit> onNext,
                                   @NotNull Function1<? super Throwable, Unit> onError, @NotNull LifecycleEvent untilEvent);

    /**
     * @see LifecycleSubscriber#bindSubscribe(Observable, LifecycleEvent)
     */
    @NotNull
    <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Function1<? super T, Unit> onNext,
                                   @NotNull Function1<? super Throwable, Unit> onError, @NotNull Function0<Unit> onComplete,
                                   @NotNull LifecycleEvent untilEvent);
}
