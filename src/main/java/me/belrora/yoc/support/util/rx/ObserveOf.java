package me.belrora.yoc.support.util.rx;

import d.Metadata;
import d.Unit;
import d.g.a.Function0;
import d.g.a.Function1;
import d.g.b.Intrinsics;

import org.a.a.NotNull;
import org.a.a.Nullable;

import rx.Observer;

@Metadata(a = 1, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0,\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0010\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u0003\n\u0002\b\u000e\u0018\0*\u0004\b\0\u0010\u00012\b\u0012\u0004\u0012\u0002H\u00010\u0002B$\u0012\u001d\u0010\u0003\u001a\u0019\u0012\n\u0012\b\u0012\u0004\u0012\u00028\u00000\0\u0012\u0004\u0012\u00020\u00050\u0004\u00a2\u0006\u0002\b\u0006\u00a2\u0006\u0002\u0010\u0007J\u0014\u0010\b\u001a\u00020\u00052\f\u0010\b\u001a\b\u0012\u0004\u0012\u00020\u00050\tJ\u001a\u0010\u000e\u001a\u00020\u00052\u0012\u0010\u000e\u001a\u000e\u0012\u0004\u0012\u00020\u000f\u0012\u0004\u0012\u00020\u00050\u0004J\u001a\u0010\u0014\u001a\u00020\u00052\u0012\u0010\u0014\u001a\u000e\u0012\u0004\u0012\u00028\0\u0012\u0004\u0012\u00020\u00050\u0004J\b\u0010\u0017\u001a\u00020\u0005H\u0016J\u0010\u0010\u0018\u001a\u00020\u00052\u0006\u0010\u0019\u001a\u00020\u000fH\u0016J\u0015\u0010\u001a\u001a\u00020\u00052\u0006\u0010\u001b\u001a\u00028\0H\u0016\u00a2\u0006\u0002\u0010\u001cR\"\u0010\b\u001a\n\u0012\u0004\u0012\u00020\u0005\u0018\u00010\tX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\n\u0010\u000b\"\u0004\b\f\u0010\rR(\u0010\u000e\u001a\u0010\u0012\u0004\u0012\u00020\u000f\u0012\u0004\u0012\u00020\u0005\u0018\u00010\u0004X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0010\u0010\u0011\"\u0004\b\u0012\u0010\u0007R(\u0010\u0003\u001a\u0019\u0012\n\u0012\b\u0012\u0004\u0012\u00028\u00000\0\u0012\u0004\u0012\u00020\u00050\u0004\u00a2\u0006\u0002\b\u0006\u00a2\u0006\b\n\0\u001a\u0004\b\u0013\u0010\u0011R(\u0010\u0014\u001a\u0010\u0012\u0004\u0012\u00028\0\u0012\u0004\u0012\u00020\u0005\u0018\u00010\u0004X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0015\u0010\u0011\"\u0004\b\u0016\u0010\u0007\u00a8\u0006\u001d", e = {"Lme/belrora/yoc/support/util/rx/ObserveOf;",
        "T", "Lrx/Observer;", "init", "Lkotlin/Function1;", "", "Lkotlin/ExtensionFunctionType;",
        "(Lkotlin/jvm/functions/Function1;)V", "completed", "Lkotlin/Function0;", "getCompleted",
        "()Lkotlin/jvm/functions/Function0;", "setCompleted", "(Lkotlin/jvm/functions/Function0;)V", "error", "",
        "getError", "()Lkotlin/jvm/functions/Function1;", "setError", "getInit", "next", "getNext", "setNext",
        "onCompleted", "onError", "e", "onNext", "t", "(Ljava/lang/Object;)V", "app-compileProdEncryptedReleaseKotlin"})
public final class ObserveOf<T> implements Observer<T> {
    @Nullable private Function1<? super T, Unit> next;
    @Nullable private Function0<Unit> completed;
    @Nullable private Function1<? super Throwable, Unit> error;
    @NotNull private final Function1<ObserveOf<T>, Unit> init;

    @NotNull public final Function1<ObserveOf<T>, Unit> getInit() {
        return (Function1)this.init;
    }

    @Nullable public final Function1<T, Unit> getNext() {
        return (Function1)this.next;
    }

    public final void setNext(@Nullable Function1<? super T, Unit> p) {
        this.next = p;
    }

    public final void setCompleted(@Nullable Function0<Unit> p) {
        this.completed = p;
    }

    @Nullable public final Function0<Unit> getCompleted() {
        return (Function0)this.completed;
    }

    public final void setError(@Nullable Function1<? super Throwable, Unit> p) {
        this.error = p;
    }

    @Nullable public final Function1<Throwable, Unit> getError() {
        return (Function1)this.error;
    }

    @Override
    public void onCompleted() {
        Function0 f = this.completed;
        if (f != null) {
            Unit result = (Unit)f.invoke();
        }
    }

    @Override
    public void onError(@NotNull Throwable e) {
        try {
            Intrinsics.f(e, "e");
            if (this.error == null) {
                throw e;
            } else {
                Function1 f = this.error;
                if (f != null) {
                    Unit result = (Unit)f.invoke(e);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void onNext(T t) {
        Function1 f = this.next;
        if (f != null) {
            Unit result = (Unit)f.invoke(t);
        }
    }

    public final void next(@NotNull Function1<? super T, Unit> next) {
        Intrinsics.f(next, "next");
        this.next = next;
    }

    public final void error(@NotNull Function1<? super Throwable, Unit> error) {
        Intrinsics.f(error, "error");
        this.error = error;
    }

    public final void completed(@NotNull Function0<Unit> completed) {
        Intrinsics.f(completed, "completed");
        this.completed = completed;
    }

    public ObserveOf(@NotNull Function1<? super ObserveOf<T>, Unit> init) {
        Intrinsics.f(init, "init");
        this.init = (Function1<ObserveOf<T>, Unit>) (Function1) init;
        this.init.invoke(this);
    }

    // Throws a checked throwable without declaring it
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
