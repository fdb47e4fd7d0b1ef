/*
 * Routes log calls by level. The six-argument logger fills in defaults from a bitmask and then
 * calls the four-argument logger. The four-argument logger is the single endpoint for all AppLog
 * calls. consoleLogger maps a level to the matching android.util.Log method through
 * LogLevelMappings.
 */
package me.belrora.yoc.support.util;

import android.util.Log;

public final class LoggerKt {
	// Applies default arguments: bit 4 drops the throwable, bit 8 falls back to INFO.
	public static void logger(String tag, String msg, Throwable throwable, LogLevel level, int defaultMask, Object marker) {
		if (marker != null) {
			// Any non-null marker is rejected, so callers must always pass null here.
			throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: logger");
		} else {
			// Example: defaultMask 12 (bits 4 and 8) with level ERROR becomes logger(tag, msg,
			// null, INFO).
			logger(tag, msg, (defaultMask & 4) != 0 ? null : throwable, (defaultMask & 8) != 0 ? LogLevel.INFO : level);
		}
	}

	// Output is disabled: consoleLogger is not called.
	public static final void logger(@org.jetbrains.annotations.NotNull String tag, @org.jetbrains.annotations.NotNull String msg, @org.jetbrains.annotations.Nullable Throwable tr, @org.jetbrains.annotations.NotNull LogLevel level) {
	}

	private static final void consoleLogger(LogLevel level, String tag, String msg, Throwable tr) {
		// A level whose mapping is 0 matches no case and logs nothing.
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
