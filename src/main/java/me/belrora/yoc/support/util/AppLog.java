/*
 * Offers static logging shortcuts for five levels (verbose, debug, info, warn and error), each
 * with and without a throwable. Every method forwards its tag, message, throwable and level
 * straight to the four-argument LoggerKt.logger, passing null when no throwable is given. There is
 * no state and no call order to follow. Because that logger's body is empty, these calls write
 * nothing.
 */
package me.belrora.yoc.support.util;

/**
 * 日志工具类封装
 */
public class AppLog {

    public static void verbose(String tag, String msg) {
        LoggerKt.logger(tag, msg, null, LogLevel.VERBOSE);
    }

    public static void verbose(String tag, String msg, Throwable tr) {
        LoggerKt.logger(tag, msg, tr, LogLevel.VERBOSE);
    }

    public static void debug(String tag, String msg) {
        LoggerKt.logger(tag, msg, null, LogLevel.DEBUG);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        LoggerKt.logger(tag, msg, tr, LogLevel.DEBUG);
    }

    public static void info(String tag, String msg) {
        LoggerKt.logger(tag, msg, null, LogLevel.INFO);
    }

    public static void info(String tag, String msg, Throwable tr) {
        LoggerKt.logger(tag, msg, tr, LogLevel.INFO);
    }

    public static void warn(String tag, String msg) {
        LoggerKt.logger(tag, msg, null, LogLevel.WARN);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        LoggerKt.logger(tag, msg, tr, LogLevel.WARN);
    }

    public static void warn(String tag, Throwable tr) {
        // Passes an empty message rather than null, because the logger's msg parameter is marked
        // NotNull.
        LoggerKt.logger(tag, "", tr, LogLevel.WARN);
    }

    public static void error(String tag, String msg) {
        LoggerKt.logger(tag, msg, null, LogLevel.ERROR);
    }

    public static void error(String tag, String msg, Throwable tr) {
        LoggerKt.logger(tag, msg, tr, LogLevel.ERROR);
    }
}
