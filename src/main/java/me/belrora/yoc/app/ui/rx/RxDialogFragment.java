package me.belrora.yoc.app.ui.rx;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldatra.mmn.cloudstorage.ui.StartActivityType;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import me.belrora.yoc.app.model.LifecycleEvent;
import me.belrora.yoc.app.model.LifecycleSubscriber;
import me.belrora.yoc.app.ui.Activity;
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
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class RxDialogFragment extends DialogFragment implements LifecycleProvider<FragmentEvent>, StartActivityType, LifecycleSubscriber {
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    public void onAttach(@Nullable Context context) {
        super.onAttach(context);
        this.lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    @Nullable
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        this.lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        this.lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        this.lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        this.lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        this.lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    public final void requestPermissionsThen(int requestCode, @NotNull String[] permissions, @NotNull Function1<? super Boolean, Unit> block) {
        Intrinsics.checkParameterIsNotNull((Object) permissions, "permissions");
        Intrinsics.checkParameterIsNotNull((Object) block, "block");
        FragmentActivity activity = this.getActivity();
        if (activity instanceof Activity) {
            ((Activity) activity).requestPermissions(requestCode, permissions, (Function1) block);
        }
    }

    public final void requestPermissionThen(int requestCode, @NotNull String permission, @NotNull Function1<? super Boolean, Unit> block) {
        Intrinsics.checkParameterIsNotNull((Object) permission, "permission");
        Intrinsics.checkParameterIsNotNull((Object) block, "block");
        FragmentActivity activity = this.getActivity();
        if (activity instanceof Activity) {
            ((Activity) activity).requestPermission(requestCode, permission, (Function1) block);
        }
    }

    @Override
    @NotNull
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable) {
        Intrinsics.checkParameterIsNotNull((Object) observable, "observable");
        Subscription subscription = this.bindObservable(observable).subscribe((Subscriber)(new EmptySubscriber()));
        Intrinsics.checkExpressionValueIsNotNull((Object) subscription, "_bindObservable(observab…ibe(EmptySubscriber<T>())");
        return subscription;
    }

    @Override
    @NotNull
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Function1<? super T, Unit> onNext) {
        Intrinsics.checkParameterIsNotNull((Object) observable, "observable");
        Intrinsics.checkParameterIsNotNull((Object) onNext, "onNext");
        Observable safeObservable = this.bindObservable(observable).onErrorResumeNext((Func1)(new EmptyErrorFunc()));
        Subscription subscription = safeObservable.subscribe((Action1)(new Action1Adapter(onNext)));
        Intrinsics.checkExpressionValueIsNotNull((Object) subscription, "_bindObservable(observab…(\n                onNext)");
        return subscription;
    }

    @Override
    @NotNull
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Function1<? super T, Unit> onNext, @NotNull Function1<? super Throwable, Unit> onError) {
        Intrinsics.checkParameterIsNotNull((Object) observable, "observable");
        Intrinsics.checkParameterIsNotNull((Object) onNext, "onNext");
        Intrinsics.checkParameterIsNotNull((Object) onError, "onError");
        Subscription subscription = this.bindObservable(observable).subscribe((Action1)(new Action1Adapter(onNext)), (Action1) (new Action1Adapter(onError)));
        Intrinsics.checkExpressionValueIsNotNull((Object) subscription, "_bindObservable(observab…ubscribe(onNext, onError)");
        return subscription;
    }

    @Override
    @NotNull
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Function1<? super T, Unit> onNext, @NotNull Function1<? super Throwable, Unit> onError, @NotNull Function0<Unit> onComplete) {
        Intrinsics.checkParameterIsNotNull((Object) observable, "observable");
        Intrinsics.checkParameterIsNotNull((Object) onNext, "onNext");
        Intrinsics.checkParameterIsNotNull((Object) onError, "onError");
        Intrinsics.checkParameterIsNotNull((Object) onComplete, "onComplete");
        Subscription subscription = this.bindObservable(observable).subscribe((Action1)(new Action1Adapter(onNext)), (Action1)(new Action1Adapter(onError)), (Action0)(new Action0Adapter(onComplete)));
        Intrinsics.checkExpressionValueIsNotNull((Object) subscription, "_bindObservable(observab…ext, onError, onComplete)");
        return subscription;
    }

    @Override
    @NotNull
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Observer<? super T> observer) {
        Intrinsics.checkParameterIsNotNull((Object) observable, "observable");
        Intrinsics.checkParameterIsNotNull((Object) observer, "observer");
        Subscription subscription = this.bindObservable(observable).subscribe(observer);
        Intrinsics.checkExpressionValueIsNotNull((Object) subscription, "_bindObservable(observable).subscribe(observer)");
        return subscription;
    }

    @Override
    @NotNull
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Subscriber<? super T> subscriber) {
        Intrinsics.checkParameterIsNotNull((Object) observable, "observable");
        Intrinsics.checkParameterIsNotNull((Object) subscriber, "subscriber");
        Subscription subscription = this.bindObservable(observable).subscribe(subscriber);
        Intrinsics.checkExpressionValueIsNotNull((Object) subscription, "_bindObservable(observable).subscribe(subscriber)");
        return subscription;
    }

    @Override
    @NotNull
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull LifecycleEvent untilEvent) {
        Intrinsics.checkParameterIsNotNull((Object) observable, "observable");
        Intrinsics.checkParameterIsNotNull((Object) untilEvent, "untilEvent");
        Subscription subscription = this.bindObservable(observable, untilEvent).subscribe((Subscriber)(new EmptySubscriber()));
        Intrinsics.checkExpressionValueIsNotNull((Object) subscription, "_bindObservable(observab…ibe(EmptySubscriber<T>())");
        return subscription;
    }

    @Override
    @NotNull
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Function1<? super T, Unit> onNext, @NotNull LifecycleEvent untilEvent) {
        Intrinsics.checkParameterIsNotNull((Object) observable, "observable");
        Intrinsics.checkParameterIsNotNull((Object) onNext, "onNext");
        Intrinsics.checkParameterIsNotNull((Object) untilEvent, "untilEvent");
        Observable safeObservable = this.bindObservable(observable, untilEvent).onErrorResumeNext((Func1)(new EmptyErrorFunc()));
        Subscription subscription = safeObservable.subscribe((Action1)(new Action1Adapter(onNext)));
        Intrinsics.checkExpressionValueIsNotNull((Object) subscription, "_bindObservable(observab…r<T>()).subscribe(onNext)");
        return subscription;
    }

    @Override
    @NotNull
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Function1<? super T, Unit> onNext, @NotNull Function1<? super Throwable, Unit> onError, @NotNull LifecycleEvent untilEvent) {
        Intrinsics.checkParameterIsNotNull((Object) observable, "observable");
        Intrinsics.checkParameterIsNotNull((Object) onNext, "onNext");
        Intrinsics.checkParameterIsNotNull((Object) onError, "onError");
        Intrinsics.checkParameterIsNotNull((Object) untilEvent, "untilEvent");
        Subscription subscription = this.bindObservable(observable, untilEvent).subscribe((Action1)(new Action1Adapter(onNext)), (Action1)(new Action1Adapter(onError)));
        Intrinsics.checkExpressionValueIsNotNull((Object) subscription, "_bindObservable(observab…ubscribe(onNext, onError)");
        return subscription;
    }

    @Override
    @NotNull
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Function1<? super T, Unit> onNext, @NotNull Function1<? super Throwable, Unit> onError, @NotNull Function0<Unit> onComplete, @NotNull LifecycleEvent untilEvent) {
        Intrinsics.checkParameterIsNotNull((Object) observable, "observable");
        Intrinsics.checkParameterIsNotNull((Object) onNext, "onNext");
        Intrinsics.checkParameterIsNotNull((Object) onError, "onError");
        Intrinsics.checkParameterIsNotNull((Object) onComplete, "onComplete");
        Intrinsics.checkParameterIsNotNull((Object) untilEvent, "untilEvent");
        Subscription subscription = this.bindObservable(observable, untilEvent).subscribe((Action1)(new Action1Adapter(onNext)), (Action1)(new Action1Adapter(onError)), (Action0)(new Action0Adapter(onComplete)));
        Intrinsics.checkExpressionValueIsNotNull((Object) subscription, "_bindObservable(observab…ext, onError, onComplete)");
        return subscription;
    }

    @Override
    @NotNull
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Observer<? super T> observer, @NotNull LifecycleEvent untilEvent) {
        Intrinsics.checkParameterIsNotNull((Object) observable, "observable");
        Intrinsics.checkParameterIsNotNull(observer, "observer");
        Intrinsics.checkParameterIsNotNull((Object) untilEvent, "untilEvent");
        Subscription subscription = this.bindObservable(observable, untilEvent).subscribe(observer);
        Intrinsics.checkExpressionValueIsNotNull((Object) subscription, "_bindObservable(observab…vent).subscribe(observer)");
        return subscription;
    }

    @Override
    @NotNull
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Subscriber<? super T> subscriber, @NotNull LifecycleEvent untilEvent) {
        Intrinsics.checkParameterIsNotNull((Object) observable, "observable");
        Intrinsics.checkParameterIsNotNull((Object) subscriber, "subscriber");
        Intrinsics.checkParameterIsNotNull((Object) untilEvent, "untilEvent");
        Subscription subscription = this.bindObservable(observable, untilEvent).subscribe(subscriber);
        Intrinsics.checkExpressionValueIsNotNull((Object) subscription, "_bindObservable(observab…nt).subscribe(subscriber)");
        return subscription;
    }

    private final <T> Observable<T> bindObservable(Observable<T> observable) {
        return com.trello.rxlifecycle.kotlin.RxlifecycleKt.bindToLifecycle(observable, (LifecycleProvider) this);
    }

    private final <T> Observable<T> bindObservable(Observable<T> observable, LifecycleEvent untilEvent) {
        return com.trello.rxlifecycle.kotlin.RxlifecycleKt.bindUntilEvent(observable, (LifecycleProvider) this, untilEvent.toFragmentEvent());
    }

    @Override
    @NotNull
    public Observable<FragmentEvent> lifecycle() {
        Observable<FragmentEvent> lifecycle = this.lifecycleSubject.asObservable();
        Intrinsics.checkExpressionValueIsNotNull((Object) lifecycle, "_lifecycleSubject.asObservable()");
        return lifecycle;
    }

    @Override
    @NotNull
    public LifecycleTransformer bindToLifecycle() {
        LifecycleTransformer transformer = RxLifecycleAndroid.bindFragment(this.lifecycle());
        Intrinsics.checkExpressionValueIsNotNull((Object) transformer, "RxLifecycleAndroid.bindFragment(lifecycle())");
        return transformer;
    }

    @NotNull
    public <T> LifecycleTransformer<T> bindUntilEvent(@NotNull FragmentEvent event) {
        Intrinsics.checkParameterIsNotNull((Object) event, "event");
        LifecycleTransformer transformer = RxLifecycle.bindUntilEvent(this.lifecycle(), event);
        Intrinsics.checkExpressionValueIsNotNull((Object) transformer, "RxLifecycle.bindUntilEvent(lifecycle(), event)");
        return transformer;
    }

    @Override
    @NotNull
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Action1<? super T> onNext) {
        Intrinsics.checkParameterIsNotNull((Object) observable, "observable");
        Intrinsics.checkParameterIsNotNull(onNext, "onNext");
        return this.bindSubscribe(observable, (Function1)(new OnNextAdapter(onNext)));
    }

    @Override
    @NotNull
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Action1<? super T> onNext, @NotNull Action1<Throwable> onError) {
        Intrinsics.checkParameterIsNotNull((Object) observable, "observable");
        Intrinsics.checkParameterIsNotNull(onNext, "onNext");
        Intrinsics.checkParameterIsNotNull(onError, "onError");
        return this.bindSubscribe(observable, (Function1)(new OnNextErrorAdapter(onNext)), (Function1)(new OnErrorAdapterB(onError)));
    }

    @Override
    @NotNull
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Action1<? super T> onNext, @NotNull Action1<Throwable> onError, @NotNull Action0 onComplete) {
        Intrinsics.checkParameterIsNotNull((Object) observable, "observable");
        Intrinsics.checkParameterIsNotNull(onNext, "onNext");
        Intrinsics.checkParameterIsNotNull(onError, "onError");
        Intrinsics.checkParameterIsNotNull((Object) onComplete, "onComplete");
        return this.bindSubscribe(observable, (Function1)(new OnNextCompleteAdapter(onNext)), (Function1)(new OnErrorCompleteAdapter(onError)), (Function0)(new OnCompleteAdapterB(onComplete)));
    }

    @Override
    @NotNull
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Action1<? super T> onNext, @NotNull LifecycleEvent untilEvent) {
        Intrinsics.checkParameterIsNotNull((Object) observable, "observable");
        Intrinsics.checkParameterIsNotNull(onNext, "onNext");
        Intrinsics.checkParameterIsNotNull((Object) untilEvent, "untilEvent");
        return this.bindSubscribe(observable, (Function1)(new OnNextUntilAdapter(onNext)), untilEvent);
    }

    @Override
    @NotNull
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Action1<? super T> onNext, @NotNull Action1<Throwable> onError, @NotNull LifecycleEvent untilEvent) {
        Intrinsics.checkParameterIsNotNull((Object) observable, "observable");
        Intrinsics.checkParameterIsNotNull(onNext, "onNext");
        Intrinsics.checkParameterIsNotNull(onError, "onError");
        Intrinsics.checkParameterIsNotNull((Object) untilEvent, "untilEvent");
        return this.bindSubscribe(observable, (Function1)(new OnNextErrorUntilAdapter(onNext)), (Function1)(new OnErrorUntilAdapter(onError)), untilEvent);
    }

    @Override
    @NotNull
    public <T> Subscription bindSubscribe(@NotNull Observable<T> observable, @NotNull Action1<? super T> onNext, @NotNull Action1<Throwable> onError, @NotNull Action0 onComplete, @NotNull LifecycleEvent untilEvent) {
        Intrinsics.checkParameterIsNotNull((Object) observable, "observable");
        Intrinsics.checkParameterIsNotNull(onNext, "onNext");
        Intrinsics.checkParameterIsNotNull(onError, "onError");
        Intrinsics.checkParameterIsNotNull((Object) onComplete, "onComplete");
        Intrinsics.checkParameterIsNotNull((Object) untilEvent, "untilEvent");
        return this.bindSubscribe(observable, (Function1)(new OnNextCompleteUntilAdapter(onNext)), (Function1)(new OnErrorAdapter(onError)), (Function0)(new OnCompleteAdapter(onComplete)), untilEvent);
    }
}
