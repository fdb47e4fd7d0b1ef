/*
 * Adapts a Kotlin no-argument function to an RxJava Action0, so each call runs invoke once and
 * ignores its return value.
 */
package me.belrora.yoc.app.ui.rx;


import kotlin.jvm.functions.Function0;

import rx.functions.Action0;

final class Function0Action implements Action0 {
    private final Function0 function;

    Function0Action(Function0 function) {
        this.function = function;
    }
    @Override
    public final void call() {
        function.invoke();
    }
}
