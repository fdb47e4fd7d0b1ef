/*
 * Lets a Kotlin one-argument function serve as an RxJava Action1; call passes the value on and
 * drops the result.
 */
package me.belrora.yoc.app.ui.rx;

import kotlin.jvm.functions.Function1;

import rx.functions.Action1;

final class Action1Adapter implements Action1 {
    private final Function1 function;

    Action1Adapter(Function1 function) {
        this.function = function;
    }
    @Override
    public final void call(Object p1) {
        function.invoke(p1);
    }
}
