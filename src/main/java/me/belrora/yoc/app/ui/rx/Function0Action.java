package me.belrora.yoc.app.ui.rx;

import d.q;

import d.g.a.a_2;

import rx.functions.Action0;

@q(a = 3, b = {1, 1, 1}, c = {1, 0, 0})
final class Function0Action implements Action0 {
    private final a_2 function;

    Function0Action(a_2 function) {
        this.function = function;
    }
    @Override
    public final void call() {
        function.invoke();
    }
}
