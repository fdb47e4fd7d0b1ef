/*
 * Adapts an RxJava Action1 onNext handler to a one-argument Kotlin function for
 * LifecycleActivity's onNext-only overload bound until a lifecycle event.
 */
package me.belrora.yoc.app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import rx.functions.Action1;

final class OnNextEventAdapter extends Lambda
        implements Function1 {
    final Action1 action;

    public final void callAction(Object it) {
        this.action.call(it);
    }

    @Override
    public Object invoke(Object value) {
        // The value passes unchecked to the raw Action1, and Unit.INSTANCE satisfies Function1's
        // return.
        this.callAction(value);
        return Unit.INSTANCE;
    }

    OnNextEventAdapter(Action1 action) {
        super(1);
        this.action = action;
    }
}
