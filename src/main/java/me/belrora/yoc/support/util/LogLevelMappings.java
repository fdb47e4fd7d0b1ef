/*
 * Translates each LogLevel ordinal into the case number 1 to 5 that LoggerKt.consoleLogger
 * switches on; an unassigned ordinal stays 0.
 */
package me.belrora.yoc.support.util;

public final class LogLevelMappings {
	public static final int[] $EnumSwitchMapping$0 = new int[LogLevel.values().length];

	static {
		$EnumSwitchMapping$0[LogLevel.VERBOSE.ordinal()] = 1;
		$EnumSwitchMapping$0[LogLevel.DEBUG.ordinal()] = 2;
		$EnumSwitchMapping$0[LogLevel.INFO.ordinal()] = 3;
		$EnumSwitchMapping$0[LogLevel.WARN.ordinal()] = 4;
		$EnumSwitchMapping$0[LogLevel.ERROR.ordinal()] = 5;
	}
}
