package me.belrora.yoc.app.ui.rx;

import d.q;

import d.g.a.b_2;

import rx.functions.Action1;

@q(a = 3, b = {1, 1, 1}, c = {1, 0, 0})
final class Function1Action implements Action1 {
    private final b_2 function;

    Function1Action(b_2 function) {
        this.function = function;
    }
    @Override
    public final void call(Object p1) {
        function.invoke(p1);
    }
}
