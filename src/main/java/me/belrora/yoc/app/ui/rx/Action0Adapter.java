/*
 * Lets a Kotlin no-argument function serve as an RxJava Action0; call invokes it and drops its
 * result.
 */
package me.belrora.yoc.app.ui.rx;

import kotlin.jvm.functions.Function0;

import rx.functions.Action0;

final class Action0Adapter implements Action0 {
    private final Function0 function;

    Action0Adapter(Function0 function) {
        this.function = function;
    }
    @Override
    public final void call() {
        function.invoke();
    }
}
