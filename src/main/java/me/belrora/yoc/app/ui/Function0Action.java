/*
 * Lets a Kotlin no-argument function serve as an RxJava Action0 by invoking it on every call.
 */
package me.belrora.yoc.app.ui;

import kotlin.jvm.functions.Function0;

import rx.functions.Action0;

final class Function0Action implements Action0 {
    Function0Action(Function0 action) {
        this.action = action;
    }

    private final Function0 action;

    @Override
    public final void call() {
        action.invoke();
    }
}
