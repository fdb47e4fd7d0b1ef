package me.belrora.yoc.support.util;

import rx.functions.Func1;

@d.q(a = 3, b = {1, 1, 1}, c = {1, 0, 0}, d = "\u0000\u0010\n\u0000\n\u0002\u0010\u000b\n\u0000\n" +
		"\u0002\u0010\u000e\n\u0002\b\u0002\u0010\u0000\u001a\u00020\u00012\u000e\u0010\u0002\u001a\n \u0004*\u0004\u0018\u00010\u00030\u0003H\n\u00a2\u0006\u0002\b\u0005", e = {"<anonymous>", "", "it", "", "kotlin.jvm.PlatformType", "call"})
final class NonBlankFilter<T, R> implements Func1 {
	public static final NonBlankFilter INSTANCE = new NonBlankFilter<>();

	@Override
	public Object call(Object value) {
		return this.isNonBlank((String) value);
	}

	public final boolean isNonBlank(String value) {
		CharSequence text = (CharSequence) value;
		return !(text == null || d.m.q.a(text));
	}
}
