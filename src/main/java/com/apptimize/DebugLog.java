/*
 * Tracing for development. Every helper goes through log, which joins the message and values with
 * spaces and writes them at verbose level, but only when Flags.debug is set.
 */
package com.apptimize;

/**
 * Tracing for SDK development; silent unless Flags.debug is set.
 */
class DebugLog {
    private static final String TAG = DebugLog.class.getSimpleName();

    static void log(String message, Object... values) {
        if (Flags.debug) {
            // String.valueOf lets a null message print as "null" instead of throwing.
            StringBuilder text = new StringBuilder(String.valueOf(message));
            for (Object value : values) {
                // For example, log("x", 1, null) writes "x 1 null".
                text.append(' ').append(value);
            }
            Logger.verbose(TAG, text.toString());
        }
    }

    static void logValue(String message, Object value) {
        log(message, value);
    }

    static void trace(String message, Object value) {
        log(message, value);
    }

    static void info(String message, Object value) {
        log(message, value);
    }

    static void check(String message, Object value) {
        log(message, value);
    }

    static void onConnected() {
        log("connected");
    }

    static void onDisconnected() {
        log("disconnected");
    }
}
