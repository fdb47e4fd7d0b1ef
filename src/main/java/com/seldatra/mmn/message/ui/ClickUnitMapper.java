/*
 * Turns each emitted click value into Unit, discarding the value, so click streams can be typed as
 * Unit streams. A single shared instance is used.
 */
package com.seldatra.mmn.message.ui;

import kotlin.Unit;

import rx.functions.Func1;

public final class ClickUnitMapper<T, R> implements Func1 {
    public static final ClickUnitMapper INSTANCE = new ClickUnitMapper();

    ClickUnitMapper() {
    }

    public final void discard(Void it) {
    }

    @Override
    public Object call(Object o) {
        discard((Void) o);
        return Unit.INSTANCE;
    }
}
