/*
 * Adapts an RxJava Action1 error handler to a one-argument Kotlin function, used by
 * LifecycleActivity's onNext-plus-onError overload without an end event.
 */
package me.belrora.yoc.app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import rx.functions.Action1;

final class ErrorAdapter extends Lambda
        implements Function1 {
    final Action1 action;

    public final void callAction(@NotNull Throwable it) {
        this.action.call(it);
    }

    @Override
    public Object invoke(Object value) {
        // A value that is not a Throwable fails here with ClassCastException before the action
        // runs.
        this.callAction((Throwable) value);
        return Unit.INSTANCE;
    }

    ErrorAdapter(Action1 action) {
        super(1);
        this.action = action;
    }
}
