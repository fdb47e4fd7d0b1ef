package com.seldatra.mmn.message.ui;

import kotlin.Unit;

import rx.functions.Func1;

public final class ClickToUnit<T, R> implements Func1 {
    public static final ClickToUnit INSTANCE = new ClickToUnit<>();

    public final void toUnit(Void it) {
    }

    ClickToUnit() {
    }

    @Override
    public Object call(Object obj) {
        toUnit((Void)obj);

        return Unit.INSTANCE;
    }
}
