/*
 * Adapts an RxJava Action1 onNext handler to a one-argument Kotlin function for
 * LifecycleActivity's onNext-plus-onError overload bound until a lifecycle event.
 */
package me.belrora.yoc.app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import rx.functions.Action1;

final class OnNextErrorEventAdapter extends Lambda
        implements Function1 {
    final Action1 action;

    public final void callAction(Object it) {
        this.action.call(it);
    }

    @Override
    public Object invoke(Object value) {
        // The value reaches the raw Action1 without a type check, and Unit.INSTANCE is returned
        // for Kotlin callers.
        this.callAction(value);
        return Unit.INSTANCE;
    }

    OnNextErrorEventAdapter(Action1 action) {
        super(1);
        this.action = action;
    }
}
