package me.belrora.yoc.support.util.rx;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

import rx.Observer;

/**
 * An observer that runs its function on completion only; items are ignored and an error is
 * rethrown, as in {@link ObserveNextOf}.
 */
public final class ObserveCompletedOf<T> implements Observer<T> {
    @NotNull private final Function0<Unit> onCompleted;

    public ObserveCompletedOf(@NotNull Function0<Unit> onCompleted) {
        this.onCompleted = onCompleted;
    }

    @Override
    public void onCompleted() {
        this.onCompleted.invoke();
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        throw rethrow(e);
    }

    // Throws a checked throwable without declaring it
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
