package me.belrora.yoc.support.util.rx;

import d.Metadata;
import d.Unit;
import d.g.a.Function1;
import d.g.b.Intrinsics;

import org.a.a.NotNull;
import org.a.a.Nullable;

import rx.Observer;

@Metadata(a = 1, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0 \n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0010\u0002\n\u0002\b\u0006\n\u0002\u0010\u0003\n\u0002\b\u0003\u0018\0*\u0004\b\0\u0010\u00012\b\u0012\u0004\u0012\u0002H\u00010\u0002B\u0019\u0012\u0012\u0010\u0003\u001a\u000e\u0012\u0004\u0012\u00028\0\u0012\u0004\u0012\u00020\u00050\u0004\u00a2\u0006\u0002\u0010\u0006J\b\u0010\t\u001a\u00020\u0005H\u0016J\u0012\u0010\n\u001a\u00020\u00052\b\u0010\u000b\u001a\u0004\u0018\u00010\fH\u0016J\u0015\u0010\u0003\u001a\u00020\u00052\u0006\u0010\r\u001a\u00028\0H\u0016\u00a2\u0006\u0002\u0010\u000eR\u001d\u0010\u0003\u001a\u000e\u0012\u0004\u0012\u00028\0\u0012\u0004\u0012\u00020\u00050\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u0007\u0010\b\u00a8\u0006\u000f", e = {"Lme/belrora/yoc/support/util/rx/ObserveNextOf;",
        "T", "Lrx/Observer;", "onNext", "Lkotlin/Function1;", "", "(Lkotlin/jvm/functions/Function1;)V", "getOnNext",
        "()Lkotlin/jvm/functions/Function1;", "onCompleted", "onError", "e", "", "t", "(Ljava/lang/Object;)V",
        "app-compileProdEncryptedReleaseKotlin"})
public final class ObserveNextOf<T> implements Observer<T> {
    @NotNull private final Function1<T, Unit> onNext;

    @NotNull public final Function1<T, Unit> getOnNext() {
        return (Function1)this.onNext;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onNext(T t) {
        this.onNext.invoke(t);
    }

    @Override
    public void onError(@Nullable Throwable e) {
        try {
            if (e != null) {
                throw e;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public ObserveNextOf(@NotNull Function1<? super T, Unit> onNext) {
        Intrinsics.f(onNext, "onNext");
        this.onNext = (Function1<T, Unit>) onNext;
    }

    // Throws a checked throwable without declaring it
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
