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

import kotlin.Metadata;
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

@Metadata(k = 1, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0\u00a8\u0001\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u0003\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\t\n\u0002\u0010\b\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0010\u000b\n\u0002\b\u0002\n\u0002\u0010\u0011\n\u0002\b\u0002\b\u0016\u0018\u00002\u00020\u00012\u00020\u00022\b\u0012\u0004\u0012\u00020\u00040\u00032\u00020\u0005B\u0005\u00a2\u0006\u0002\u0010\u0006J\"\u0010\n\u001a\b\u0012\u0004\u0012\u0002H\f0\u000b\"\u0004\b\0\u0010\f2\f\u0010\r\u001a\b\u0012\u0004\u0012\u0002H\f0\u000bH\u0002J*\u0010\n\u001a\b\u0012\u0004\u0012\u0002H\f0\u000b\"\u0004\b\0\u0010\f2\f\u0010\r\u001a\b\u0012\u0004\u0012\u0002H\f0\u000b2\u0006\u0010\u000e\u001a\u00020\u000fH\u0002J\u001c\u0010\u0010\u001a\u00020\u0011\"\u0004\b\0\u0010\f2\f\u0010\r\u001a\b\u0012\u0004\u0012\u0002H\f0\u000bH\u0016J0\u0010\u0010\u001a\u00020\u0011\"\u0004\b\0\u0010\f2\f\u0010\r\u001a\b\u0012\u0004\u0012\u0002H\f0\u000b2\u0012\u0010\u0012\u001a\u000e\u0012\u0004\u0012\u0002H\f\u0012\u0004\u0012\u00020\u00140\u0013H\u0016JD\u0010\u0010\u001a\u00020\u0011\"\u0004\b\0\u0010\f2\f\u0010\r\u001a\b\u0012\u0004\u0012\u0002H\f0\u000b2\u0012\u0010\u0012\u001a\u000e\u0012\u0004\u0012\u0002H\f\u0012\u0004\u0012\u00020\u00140\u00132\u0012\u0010\u0015\u001a\u000e\u0012\u0004\u0012\u00020\u0016\u0012\u0004\u0012\u00020\u00140\u0013H\u0016JR\u0010\u0010\u001a\u00020\u0011\"\u0004\b\0\u0010\f2\f\u0010\r\u001a\b\u0012\u0004\u0012\u0002H\f0\u000b2\u0012\u0010\u0012\u001a\u000e\u0012\u0004\u0012\u0002H\f\u0012\u0004\u0012\u00020\u00140\u00132\u0012\u0010\u0015\u001a\u000e\u0012\u0004\u0012\u00020\u0016\u0012\u0004\u0012\u00020\u00140\u00132\f\u0010\u0017\u001a\b\u0012\u0004\u0012\u00020\u00140\u0018H\u0016JZ\u0010\u0010\u001a\u00020\u0011\"\u0004\b\0\u0010\f2\f\u0010\r\u001a\b\u0012\u0004\u0012\u0002H\f0\u000b2\u0012\u0010\u0012\u001a\u000e\u0012\u0004\u0012\u0002H\f\u0012\u0004\u0012\u00020\u00140\u00132\u0012\u0010\u0015\u001a\u000e\u0012\u0004\u0012\u00020\u0016\u0012\u0004\u0012\u00020\u00140\u00132\f\u0010\u0017\u001a\b\u0012\u0004\u0012\u00020\u00140\u00182\u0006\u0010\u000e\u001a\u00020\u000fH\u0016JL\u0010\u0010\u001a\u00020\u0011\"\u0004\b\0\u0010\f2\f\u0010\r\u001a\b\u0012\u0004\u0012\u0002H\f0\u000b2\u0012\u0010\u0012\u001a\u000e\u0012\u0004\u0012\u0002H\f\u0012\u0004\u0012\u00020\u00140\u00132\u0012\u0010\u0015\u001a\u000e\u0012\u0004\u0012\u00020\u0016\u0012\u0004\u0012\u00020\u00140\u00132\u0006\u0010\u000e\u001a\u00020\u000fH\u0016J8\u0010\u0010\u001a\u00020\u0011\"\u0004\b\0\u0010\f2\f\u0010\r\u001a\b\u0012\u0004\u0012\u0002H\f0\u000b2\u0012\u0010\u0012\u001a\u000e\u0012\u0004\u0012\u0002H\f\u0012\u0004\u0012\u00020\u00140\u00132\u0006\u0010\u000e\u001a\u00020\u000fH\u0016J$\u0010\u0010\u001a\u00020\u0011\"\u0004\b\0\u0010\f2\f\u0010\r\u001a\b\u0012\u0004\u0012\u0002H\f0\u000b2\u0006\u0010\u000e\u001a\u00020\u000fH\u0016J,\u0010\u0010\u001a\u00020\u0011\"\u0004\b\0\u0010\f2\f\u0010\r\u001a\b\u0012\u0004\u0012\u0002H\f0\u000b2\u000e\u0010\u0019\u001a\n\u0012\u0006\b\0\u0012\u0002H\f0\u001aH\u0016J4\u0010\u0010\u001a\u00020\u0011\"\u0004\b\0\u0010\f2\f\u0010\r\u001a\b\u0012\u0004\u0012\u0002H\f0\u000b2\u000e\u0010\u0019\u001a\n\u0012\u0006\b\0\u0012\u0002H\f0\u001a2\u0006\u0010\u000e\u001a\u00020\u000fH\u0016J,\u0010\u0010\u001a\u00020\u0011\"\u0004\b\0\u0010\f2\f\u0010\r\u001a\b\u0012\u0004\u0012\u0002H\f0\u000b2\u000e\u0010\u001b\u001a\n\u0012\u0006\b\0\u0012\u0002H\f0\u001cH\u0016J4\u0010\u0010\u001a\u00020\u0011\"\u0004\b\0\u0010\f2\f\u0010\r\u001a\b\u0012\u0004\u0012\u0002H\f0\u000b2\u000e\u0010\u001b\u001a\n\u0012\u0006\b\0\u0012\u0002H\f0\u001c2\u0006\u0010\u000e\u001a\u00020\u000fH\u0016J,\u0010\u0010\u001a\u00020\u0011\"\u0004\b\0\u0010\f2\f\u0010\r\u001a\b\u0012\u0004\u0012\u0002H\f0\u000b2\u000e\u0010\u0012\u001a\n\u0012\u0006\b\0\u0012\u0002H\f0\u001dH\u0016J4\u0010\u0010\u001a\u00020\u0011\"\u0004\b\0\u0010\f2\f\u0010\r\u001a\b\u0012\u0004\u0012\u0002H\f0\u000b2\u000e\u0010\u0012\u001a\n\u0012\u0006\b\0\u0012\u0002H\f0\u001d2\u0006\u0010\u000e\u001a\u00020\u000fH\u0016J:\u0010\u0010\u001a\u00020\u0011\"\u0004\b\0\u0010\f2\f\u0010\r\u001a\b\u0012\u0004\u0012\u0002H\f0\u000b2\u000e\u0010\u0012\u001a\n\u0012\u0006\b\0\u0012\u0002H\f0\u001d2\f\u0010\u0015\u001a\b\u0012\u0004\u0012\u00020\u00160\u001dH\u0016JB\u0010\u0010\u001a\u00020\u0011\"\u0004\b\0\u0010\f2\f\u0010\r\u001a\b\u0012\u0004\u0012\u0002H\f0\u000b2\u000e\u0010\u0012\u001a\n\u0012\u0006\b\0\u0012\u0002H\f0\u001d2\f\u0010\u0015\u001a\b\u0012\u0004\u0012\u00020\u00160\u001d2\u0006\u0010\u000e\u001a\u00020\u000fH\u0016JB\u0010\u0010\u001a\u00020\u0011\"\u0004\b\0\u0010\f2\f\u0010\r\u001a\b\u0012\u0004\u0012\u0002H\f0\u000b2\u000e\u0010\u0012\u001a\n\u0012\u0006\b\0\u0012\u0002H\f0\u001d2\f\u0010\u0015\u001a\b\u0012\u0004\u0012\u00020\u00160\u001d2\u0006\u0010\u0017\u001a\u00020\u001eH\u0016JJ\u0010\u0010\u001a\u00020\u0011\"\u0004\b\0\u0010\f2\f\u0010\r\u001a\b\u0012\u0004\u0012\u0002H\f0\u000b2\u000e\u0010\u0012\u001a\n\u0012\u0006\b\0\u0012\u0002H\f0\u001d2\f\u0010\u0015\u001a\b\u0012\u0004\u0012\u00020\u00160\u001d2\u0006\u0010\u0017\u001a\u00020\u001e2\u0006\u0010\u000e\u001a\u00020\u000fH\u0016J\u0014\u0010\u001f\u001a\b\u0012\u0004\u0012\u0002H\f0 \"\u0004\b\0\u0010\fH\u0016J\u001c\u0010!\u001a\b\u0012\u0004\u0012\u0002H\f0 \"\u0004\b\0\u0010\f2\u0006\u0010\"\u001a\u00020\u0004H\u0016J\u000e\u0010#\u001a\b\u0012\u0004\u0012\u00020\u00040\u000bH\u0016J\u0012\u0010$\u001a\u00020\u00142\b\u0010%\u001a\u0004\u0018\u00010&H\u0016J\u0012\u0010'\u001a\u00020\u00142\b\u0010(\u001a\u0004\u0018\u00010)H\u0016J(\u0010*\u001a\u0004\u0018\u00010+2\b\u0010,\u001a\u0004\u0018\u00010-2\b\u0010.\u001a\u0004\u0018\u00010/2\b\u0010(\u001a\u0004\u0018\u00010)H\u0016J\b\u00100\u001a\u00020\u0014H\u0016J\b\u00101\u001a\u00020\u0014H\u0016J\b\u00102\u001a\u00020\u0014H\u0016J\b\u00103\u001a\u00020\u0014H\u0016J\b\u00104\u001a\u00020\u0014H\u0016J\b\u00105\u001a\u00020\u0014H\u0016J\b\u00106\u001a\u00020\u0014H\u0016J*\u00107\u001a\u00020\u00142\u0006\u00108\u001a\u0002092\u0006\u0010:\u001a\u00020;2\u0012\u0010<\u001a\u000e\u0012\u0004\u0012\u00020=\u0012\u0004\u0012\u00020\u00140\u0013J5\u0010>\u001a\u00020\u00142\u0006\u00108\u001a\u0002092\f\u0010?\u001a\b\u0012\u0004\u0012\u00020;0@2\u0012\u0010<\u001a\u000e\u0012\u0004\u0012\u00020=\u0012\u0004\u0012\u00020\u00140\u0013\u00a2\u0006\u0002\u0010AR2\u0010\u0007\u001a&\u0012\f\u0012\n \t*\u0004\u0018\u00010\u00040\u0004 \t*\u0012\u0012\f\u0012\n \t*\u0004\u0018\u00010\u00040\u0004\u0018\u00010\b0\bX\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006B", d2 = {"Lme/belrora/yoc/app/ui/dialog/DialogFragment;", "Landroid/support/v4/app/DialogFragment;", "Lme/belrora/yoc/app/model/LifecycleSubscriber;", "Lcom/trello/rxlifecycle/LifecycleProvider;", "Lcom/trello/rxlifecycle/android/FragmentEvent;", "Lcom/seldatra/mmn/cloudstorage/ui/StartActivityType;", "()V", "_lifecycleSubject", "Lrx/subjects/BehaviorSubject;", "kotlin.jvm.PlatformType", "_bindObservable", "Lrx/Observable;", "T", "observable", "untilEvent", "Lme/belrora/yoc/app/model/LifecycleEvent;", "bindSubscribe", "Lrx/Subscription;", "onNext", "Lkotlin/Function1;", "", "onError", "", "onComplete", "Lkotlin/Function0;", "observer", "Lrx/Observer;", "subscriber", "Lrx/Subscriber;", "Lrx/functions/Action1;", "Lrx/functions/Action0;", "bindToLifecycle", "Lcom/trello/rxlifecycle/LifecycleTransformer;", "bindUntilEvent", "event", "lifecycle", "onAttach", "context", "Landroid/content/Context;", "onCreate", "savedInstanceState", "Landroid/os/Bundle;", "onCreateView", "Landroid/view/View;", "inflater", "Landroid/view/LayoutInflater;", "container", "Landroid/view/ViewGroup;", "onDestroy", "onDestroyView", "onDetach", "onPause", "onResume", "onStart", "onStop", "requestPermissionThen", "requestCode", "", "permission", "", "block", "", "requestPermissionsThen", "permissions", "", "(I[Ljava/lang/String;Lkotlin/jvm/functions/Function1;)V", "app-compileProdEncryptedReleaseKotlin"})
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
        return com.f.a.c.b_2.a(observable, (LifecycleProvider) this);
    }

    private final <T> Observable<T> bindObservable(Observable<T> observable, LifecycleEvent untilEvent) {
        return com.f.a.c.b_2.a(observable, (LifecycleProvider) this, untilEvent.toFragmentEvent());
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
