/*
 * Turns the fragment's callbacks into a stream of FragmentEvent values and uses that stream to end
 * RxJava subscriptions at the right point. Each callback pushes its event into one
 * BehaviorSubject. lifecycle() exposes that subject, and bindToLifecycle and bindUntilEvent build
 * RxLifecycle transformers from it. Every Observable-based bindSubscribe overload goes through one
 * of the two private _bindObservable helpers. The helper applies either the automatic end point or
 * an end at a chosen LifecycleEvent, then subscribes the given callbacks. The Action-based
 * overloads wrap their callbacks in adapters and forward them.
 */
package me.belrora.yoc.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import me.belrora.yoc.app.model.LifecycleEvent;
import me.belrora.yoc.app.model.LifecycleSubscriber;
import me.belrora.yoc.support.util.rx.EmptyErrorFunc;
import me.belrora.yoc.support.util.rx.EmptySubscriber;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

/** Lifecycle-bound RxJava support for fragments, the twin of {@link LifecycleActivity}. */
public abstract class LifecycleFragment extends Fragment implements LifecycleSubscriber, LifecycleProvider<FragmentEvent> {
    /**
     * Holds the latest event, so a stream bound at any moment starts from the fragment's current
     * stage instead of waiting for the next callback. The subject holds no event until onAttach.
     */
    private final BehaviorSubject<FragmentEvent> _lifecycleSubject = BehaviorSubject.create();

    @Override
    public void onAttach(Context context) {
        // The creation-side events go out after the super call, so anything bound from this point
        // sees the framework's work for this stage already done.
        super.onAttach(context);
        _lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        _lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        _lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        // Teardown events are emitted before the super call, so bound streams end while the
        // fragment is still fully usable.
        _lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        // As in onPause, each teardown callback emits first, so streams ending at STOP are cut
        // before the framework stops the fragment.
        _lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        _lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        _lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        _lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    @NotNull
    @Override
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable) {
        // No callbacks are given, so items are handed to EmptySubscriber; the subscription lives
        // until the lifecycle end point.
        return _bindObservable(observable).subscribe(new EmptySubscriber());
    }

    @NotNull
    @Override
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Function1<? super T, Unit> onNext) {
        // Only onNext is given, so errors first pass through onErrorResumeNext with
        // EmptyErrorFunc. Otherwise they would reach a subscriber with no error handler, which in
        // RxJava 1 raises OnErrorNotImplementedException.
        return _bindObservable(observable).onErrorResumeNext(new EmptyErrorFunc()).subscribe(onNext == null ? null : new Function1Action(onNext));
    }

    @NotNull
    @Override
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Function1<? super T, Unit> onNext, @NotNull Function1<? super Throwable, Unit> onError) {
        // Errors go to onError here, so no EmptyErrorFunc is added.
        return _bindObservable(observable).subscribe(onNext == null ? null : new Function1Action(onNext), onError != null ? new Function1Action(onError) : null);
    }

    @NotNull
    @Override
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Function1<? super T, Unit> onNext, @NotNull Function1<? super Throwable, Unit> onError, @NotNull Function0<Unit> onComplete) {
        return _bindObservable(observable).subscribe(
                onNext == null ? null : new Function1Action(onNext),
                onError == null ? null : new Function1Action(onError),
                onComplete != null ? new Function0Action(onComplete) : null);
    }

    @NotNull
    @Override
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Observer<? super T> observer) {
        // The Observer and Subscriber variants hand the bound stream straight to the caller's
        // object. That object also receives the completion sent when the lifecycle end point is
        // reached.
        return _bindObservable(observable).subscribe(observer);
    }

    @NotNull
    @Override
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Subscriber<? super T> subscriber) {
        return _bindObservable(observable).subscribe(subscriber);
    }

    @NotNull
    @Override
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull LifecycleEvent untilEvent) {
        // Same as the plain overload, but the stream ends at untilEvent instead of at the event
        // that matches the current stage.
        return _bindObservable(observable, untilEvent).subscribe(new EmptySubscriber());
    }

    @NotNull
    @Override
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Function1<? super T, Unit> onNext, @NotNull LifecycleEvent untilEvent) {
        // As in the onNext-only overload above, errors are caught by EmptyErrorFunc before
        // subscribing.
        return _bindObservable(observable, untilEvent).onErrorResumeNext(new EmptyErrorFunc<T>()).subscribe(onNext == null ? null : new Function1Action(onNext));
    }

    @NotNull
    @Override
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Function1<? super T, Unit> onNext, @NotNull Function1<? super Throwable, Unit> onError, @NotNull LifecycleEvent untilEvent) {
        return _bindObservable(observable, untilEvent).subscribe(onNext == null ? null : new Function1Action(onNext), onError != null ? new Function1Action(onError) : null);
    }

    @NotNull
    @Override
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Function1<? super T, Unit> onNext, @NotNull Function1<? super Throwable, Unit> onError, @NotNull Function0<Unit> onComplete, @NotNull LifecycleEvent untilEvent) {
        return _bindObservable(observable, untilEvent).subscribe(
                onNext == null ? null : new Function1Action(onNext),
                onError == null ? null : new Function1Action(onError),
                onComplete != null ? new Function0Action(onComplete) : null);
    }

    @NotNull
    @Override
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Observer<? super T> observer, @NotNull LifecycleEvent untilEvent) {
        return _bindObservable(observable, untilEvent).subscribe(observer);
    }

    @NotNull
    @Override
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Subscriber<? super T> subscriber, @NotNull LifecycleEvent untilEvent) {
        return _bindObservable(observable, untilEvent).subscribe(subscriber);
    }

    /**
     * bindToLifecycle picks the end point from the latest event. Bound after RESUME, the stream
     * ends at PAUSE; after START, at STOP; after CREATE_VIEW, at DESTROY_VIEW; after CREATE, at
     * DESTROY. A subclass onViewCreated that calls super first and then binds therefore ends at
     * DESTROY_VIEW.
     */
    private <T> Observable<T> _bindObservable(Observable<T> observable) {
        return observable.compose(this.<T>bindToLifecycle());
    }

    private <T> Observable<T> _bindObservable(Observable<T> observable, LifecycleEvent untilEvent) {
        // untilEvent is the app's own event type and is converted to the FragmentEvent the
        // transformer waits for. The stream completes when that event is pushed into the subject.
        return observable.compose(this.<T>bindUntilEvent(untilEvent.toFragmentEvent()));
    }

    @NotNull
    @Override
    public Observable<FragmentEvent> lifecycle() {
        // Exposes the subject read-only, so only the callbacks above can emit events.
        return _lifecycleSubject.asObservable();
    }

    @NotNull
    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        // After DETACH there is no later event to end at, so binding then fails with RxLifecycle's
        // OutsideLifecycleException.
        return RxLifecycleAndroid.bindFragment(lifecycle());
    }

    @NotNull
    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(@NotNull FragmentEvent event) {
        // A stream bound while the latest event already is the given one ends at once, because the
        // subject replays that event. Otherwise the stream waits for the next time that event is
        // emitted.
        return RxLifecycle.bindUntilEvent(lifecycle(), event);
    }

    // rx Action overloads delegate to the Kotlin function overloads
    @NotNull
    @Override
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Action1<? super T> onNext) {
        return bindSubscribe(observable, new OnNextAdapter(onNext));
    }

    @NotNull
    @Override
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Action1<? super T> onNext, @NotNull Action1<Throwable> onError) {
        return bindSubscribe(observable, new OnNextErrorAdapter(onNext), new ErrorAdapter(onError));
    }

    @NotNull
    @Override
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Action1<? super T> onNext, @NotNull Action1<Throwable> onError, @NotNull Action0 onComplete) {
        return bindSubscribe(observable, new OnNextCompleteAdapter(onNext), new ErrorCompleteAdapter(onError), new CompleteAdapter(onComplete));
    }

    @NotNull
    @Override
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Action1<? super T> onNext, @NotNull LifecycleEvent untilEvent) {
        return bindSubscribe(observable, new OnNextEventAdapter(onNext), untilEvent);
    }

    @NotNull
    @Override
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Action1<? super T> onNext, @NotNull Action1<Throwable> onError, @NotNull LifecycleEvent untilEvent) {
        return bindSubscribe(observable, new OnNextErrorEventAdapter(onNext), new ErrorEventAdapter(onError), untilEvent);
    }

    @NotNull
    @Override
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Action1<? super T> onNext, @NotNull Action1<Throwable> onError, @NotNull Action0 onComplete, @NotNull LifecycleEvent untilEvent) {
        return bindSubscribe(observable, new OnNextUntilAdapter(onNext), new ErrorUntilAdapter(onError), new CompleteUntilAdapter(onComplete), untilEvent);
    }
}
