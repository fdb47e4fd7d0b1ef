package me.belrora.yoc.support.util;

/**
 * Log levels of {@link LoggerKt#logger}, from the most verbose to errors only.
 */
public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR
}
