/*
 * Adapts a Kotlin one-argument function to an RxJava Action1, so each call passes its argument to
 * invoke and drops the result.
 */
package me.belrora.yoc.app.ui;

import kotlin.jvm.functions.Function1;

import rx.functions.Action1;

final class Function1Action implements Action1 {
    Function1Action(Function1 callback) {
        this.callback = callback;
    }

    private final Function1 callback;

    @Override
    public final void call(Object p1) {
        callback.invoke(p1);
    }
}
