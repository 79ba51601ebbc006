/*
 * Every level method has a form without a throwable that passes null, and all of them meet in log,
 * which builds the text and hands it to Log.println with a priority. notice shares INFO, trace
 * shares VERBOSE, unexpected shares ERROR, and critical uses ASSERT.
 */
package com.apptimize;

import android.util.Log;

/**
 * The SDK's log: each level goes to android.util.Log.
 */
public class Logger {
    public static boolean enabled = false;
    public static boolean flag = false;
    public static boolean toggleFlag = false;
    public static boolean flowToggle = false;
    public static boolean debugLogging = false;

    public static void verbose(String tag, String msg) {
        verbose(tag, msg, null);
    }

    public static void verbose(String tag, String msg, Throwable t) {
        log(Log.VERBOSE, tag, msg, t);
    }

    public static void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable t) {
        log(Log.DEBUG, tag, msg, t);
    }

    public static void info(String tag, String msg) {
        info(tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable t) {
        log(Log.INFO, tag, msg, t);
    }

    public static void notice(String tag, String msg) {
        notice(tag, msg, null);
    }

    public static void notice(String tag, String msg, Throwable t) {
        log(Log.INFO, tag, msg, t);
    }

    public static void warn(String tag, String msg) {
        warn(tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable t) {
        log(Log.WARN, tag, msg, t);
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg, t);
    }

    public static void critical(String tag, String msg) {
        critical(tag, msg, null);
    }

    public static void critical(String tag, String msg, Throwable t) {
        log(Log.ASSERT, tag, msg, t);
    }

    public static void trace(String tag, String msg) {
        trace(tag, msg, null);
    }

    public static void trace(String tag, String msg, Throwable t) {
        log(Log.VERBOSE, tag, msg, t);
    }

    public static void unexpected(String tag, String msg) {
        unexpected(tag, msg, null);
    }

    public static void unexpected(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg, t);
    }

    private static void log(int priority, String tag, String msg, Throwable t) {
        // String.valueOf turns a null message into the text null, so the text passed on is never
        // null.
        String text = String.valueOf(msg);
        if (t != null) {
            // The stack trace follows a line break; Log.getStackTraceString gives empty text for a
            // chain holding an UnknownHostException, so such traces can appear missing.
            text = text + '\n' + Log.getStackTraceString(t);
        }
        // One println writes the whole text, so message and trace stay together under one tag and
        // priority, with a null tag turned into the text null.
        Log.println(priority, String.valueOf(tag), text);
    }
}
