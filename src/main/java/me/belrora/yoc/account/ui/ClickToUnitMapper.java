/*
 * Turns each Void click event into Kotlin's Unit, so click streams can reach Unit-typed handlers;
 * handleClick does nothing and the one shared INSTANCE holds no state.
 */
package me.belrora.yoc.account.ui;

import kotlin.Unit;

import rx.functions.Func1;

public final class ClickToUnitMapper<T, R> implements Func1 {
    public static final ClickToUnitMapper INSTANCE = new ClickToUnitMapper<>();

    ClickToUnitMapper() {
    }

    @Override
    public Object call(Object obj) {
        handleClick((Void) obj);
        return Unit.INSTANCE;
    }

    public final void handleClick(Void it) {
    }
}
