package com.seldatra.mmn.message.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import rx.functions.Action1;

final class ClickAction<T> implements Action1 {
    final Function0<Unit> click;

    @Override
    public void call(Object obj) {
        onClick((Unit)obj);
    }

    public final void onClick(Unit it) {
        Function0<Unit> click = this.click;

        if (click != null) {
            Unit unit = (Unit)click.invoke();
        }
    }

    ClickAction(Function0<Unit> click) {
        this.click = click;
    }
}
