/*
 * Wraps an RxJava Action0 as a zero-argument Kotlin function, used by LifecycleActivity for
 * completion in the overload that ends at a given lifecycle event.
 */
package me.belrora.yoc.app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import rx.functions.Action0;

final class CompleteUntilAdapter extends Lambda
        implements Function0 {
    final Action0 action;

    @Override
    public Object invoke() {
        this.callAction();
        return Unit.INSTANCE;
    }

    public final void callAction() {
        this.action.call();
    }

    CompleteUntilAdapter(Action0 action) {
        // The arity passed to Lambda is 0, matching invoke() taking no arguments.
        super(0);
        this.action = action;
    }
}
