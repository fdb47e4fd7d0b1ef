/*
 * Observer that wraps a single onNext function. Completion is ignored, and a non-null error is
 * thrown back to the caller unchanged, checked exceptions included, through the generic rethrow
 * helper.
 */
package me.belrora.yoc.support.util.rx;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observer;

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
            // A null error is ignored and the method returns normally.
            if (e != null) {
                throw e;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The wider Function1<? super T> is stored as Function1<T> by an unchecked cast; the function
     * only ever receives T values.
     */
    public ObserveNextOf(@NotNull Function1<? super T, Unit> onNext) {
        Intrinsics.checkParameterIsNotNull(onNext, "onNext");
        this.onNext = (Function1<T, Unit>) onNext;
    }

    // Throws a checked throwable without declaring it
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        // The cast to E is erased at run time, so no check happens and the original throwable
        // propagates; the RuntimeException return type lets callers write "throw rethrow(x)".
        throw (E) thrown;
    }
}
