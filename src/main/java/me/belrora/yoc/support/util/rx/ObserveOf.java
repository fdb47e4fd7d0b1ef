/*
 * Observer configured in DSL style: the constructor runs the init function on the new instance,
 * and init registers the next, error and completed handlers through the define or set methods.
 * Each handler is optional. A missing next or completed handler makes that event a no-op, while a
 * missing error handler sends the error back to the caller unchanged. The handler fields stay
 * mutable, so handlers can be replaced after construction, and the getters hand them back through
 * unchecked casts.
 */
package me.belrora.yoc.support.util.rx;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observer;

public final class ObserveOf<T> implements Observer<T> {
    /**
     * Handler for each value; when null, values are dropped.
     */
    @Nullable private Function1<? super T, Unit> next;
    @Nullable private Function0<Unit> completed;
    /**
     * Handler for errors; when null, onError rethrows the throwable.
     */
    @Nullable private Function1<? super Throwable, Unit> error;
    /**
     * Kept after construction and exposed through getInit.
     */
    @NotNull private final Function1<ObserveOf<T>, Unit> init;

    @NotNull public final Function1<ObserveOf<T>, Unit> getInit() {
        return (Function1)this.init;
    }

    @Nullable public final Function1<T, Unit> getNext() {
        return (Function1)this.next;
    }

    /**
     * The set methods accept null to clear a handler, while the define methods reject null.
     */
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
            // The null check sits inside the try, so a null e fails here and that failure is
            // rethrown through the same catch.
            Intrinsics.checkParameterIsNotNull(e, "e");
            if (this.error == null) {
                // With no error handler, the throwable itself escapes, checked or not, through
                // rethrow.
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

    public final void defineNext(@NotNull Function1<? super T, Unit> next) {
        Intrinsics.checkParameterIsNotNull(next, "next");
        this.next = next;
    }

    public final void defineError(@NotNull Function1<? super Throwable, Unit> error) {
        Intrinsics.checkParameterIsNotNull(error, "error");
        this.error = error;
    }

    public final void defineCompleted(@NotNull Function0<Unit> completed) {
        Intrinsics.checkParameterIsNotNull(completed, "completed");
        this.completed = completed;
    }

    public ObserveOf(@NotNull Function1<? super ObserveOf<T>, Unit> init) {
        Intrinsics.checkParameterIsNotNull(init, "init");
        this.init = (Function1<ObserveOf<T>, Unit>) (Function1) init;
        // init is assigned before it is invoked, so getInit already works inside init; handlers
        // registered there are in place before the constructor returns.
        this.init.invoke(this);
    }

    // Throws a checked throwable without declaring it
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        // The erased cast performs no check, so the original throwable propagates; the return type
        // exists only so callers can write throw.
        throw (E) thrown;
    }
}
