package me.belrora.yoc.support.util;

import android.util.Log;

@d.q(a = 2, b = {1, 1, 1}, c = {1, 0, 0}, d = "\u0000\u001e\n\u0000\n\u0002\u0010\u0002\n\u0000\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010\u000e\n" +
		"\u0002\b\u0002\n\u0002\u0010\u0003\n\u0002\b\u0002\u001a*\u0010\u0000\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020" +
		"\u00052\u0006\u0010\u0006\u001a\u00020\u00052\b\u0010\u0007\u001a\u0004\u0018\u00010\bH\u0002\u001a,\u0010\t\u001a\u00020\u00012\u0006\u0010\u0004\u001a\u00020" +
		"\u00052\u0006\u0010\u0006\u001a\u00020\u00052\n\b\u0002\u0010\u0007\u001a\u0004\u0018\u00010\b2\b\b\u0002\u0010\u0002\u001a\u00020" +
		"\u0003\u00a8\u0006\n", e = {"consoleLogger", "",
		"level", "Lme/belrora/yoc/support/util/LogLevel;", "tag", "", "msg", "tr", "", "logger", "app-compileProdEncryptedReleaseKotlin"})
public final class LoggerKt {
	// Applies default arguments: bit 4 drops the throwable, bit 8 falls back to INFO.
	public static void logger(String tag, String msg, Throwable throwable, LogLevel level, int defaultMask, Object marker) {
		if (marker != null) {
			throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: logger");
		} else {
			logger(tag, msg, (defaultMask & 4) != 0 ? null : throwable, (defaultMask & 8) != 0 ? LogLevel.INFO : level);
		}
	}

	// Output is disabled: consoleLogger is not called.
	public static final void logger(@org.a.a.b_2 String tag, @org.a.a.b_2 String msg, @org.a.a.c_2 Throwable tr, @org.a.a.b_2 LogLevel level) {
	}

	private static final void consoleLogger(LogLevel level, String tag, String msg, Throwable tr) {
		switch (LogLevelMappings.$EnumSwitchMapping$0[level.ordinal()]) {
			case 1:
				Log.v(tag, msg, tr);
				break;
			case 2:
				Log.d(tag, msg, tr);
				break;
			case 3:
				Log.i(tag, msg, tr);
				break;
			case 4:
				Log.w(tag, msg, tr);
				break;
			case 5:
				Log.e(tag, msg, tr);
		}

	}
}
