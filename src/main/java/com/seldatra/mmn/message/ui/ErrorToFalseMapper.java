/*
 * Maps any error to false and ignores the Throwable, so an onErrorReturn step turns a failure into
 * one false value.
 */
package com.seldatra.mmn.message.ui;

import rx.functions.Func1;

final class ErrorToFalseMapper<T, R> implements Func1 {
    public static final ErrorToFalseMapper INSTANCE = new ErrorToFalseMapper();

    @Override
    public Object call(Object error) {
        return this.toFalse((Throwable) error);
    }

    public final boolean toFalse(Throwable it) {
        return false;
    }
}
