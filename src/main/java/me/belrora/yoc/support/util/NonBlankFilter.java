/*
 * Reports whether a value is a non-null string with at least one non-whitespace character; for
 * example, "  " gives false and "a" gives true.
 */
package me.belrora.yoc.support.util;

import rx.functions.Func1;

final class NonBlankFilter<T, R> implements Func1 {
	public static final NonBlankFilter INSTANCE = new NonBlankFilter<>();

	@Override
	public Object call(Object value) {
		// Non-String input fails here with a ClassCastException.
		return this.isNonBlank((String) value);
	}

	public final boolean isNonBlank(String value) {
		CharSequence text = (CharSequence) value;
		return !(text == null || kotlin.text.StringsKt.isBlank(text));
	}
}
