/*
 * Wraps an RxJava Action0 as a zero-argument Kotlin function, so LifecycleActivity can hand a
 * completion action to its Kotlin-callback overloads.
 */
package me.belrora.yoc.app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import rx.functions.Action0;

final class CompleteAdapter extends Lambda
        implements Function0 {
    final Action0 action;

    @Override
    public Object invoke() {
        this.callAction();
        // Function0<Unit> callers expect a result, so Unit.INSTANCE follows the action's void
        // call.
        return Unit.INSTANCE;
    }

    public final void callAction() {
        this.action.call();
    }

    CompleteAdapter(Action0 action) {
        super(0);
        this.action = action;
    }
}
