/*
 * Adapts an RxJava Action1 onNext handler to a one-argument Kotlin function for
 * LifecycleActivity's overload that also takes error and completion actions.
 */
package me.belrora.yoc.app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import rx.functions.Action1;

final class OnNextCompleteAdapter extends Lambda
        implements Function1 {
    final Action1 action;

    @Override
    public Object invoke(Object value) {
        // The raw Action1 receives the value unchecked, and Unit.INSTANCE satisfies the Kotlin
        // return type.
        this.callAction(value);
        return Unit.INSTANCE;
    }

    public final void callAction(Object it) {
        this.action.call(it);
    }

    OnNextCompleteAdapter(Action1 action) {
        super(1);
        this.action = action;
    }
}
