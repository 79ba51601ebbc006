/*
 * Static switches, and a wrapper that runs a task and logs anything it throws instead of passing
 * it on.
 */
package com.apptimize;

/**
 * Build-time switches (all off in a release build) and the guarded run of a task.
 */
public class Flags {
    public static boolean enabled = false;
    public static boolean shortCircuit = false;
    public static boolean debugMode = false;
    public static boolean debug = false;

    public static void safeRun(String tag, Runnable runnable) {
        safeRunLogged(tag, runnable, "");
    }

    /**
     * Catching Throwable means errors as well as exceptions are logged under tag with message and
     * never reach the caller.
     */
    public static void safeRunLogged(String tag, Runnable runnable, String message) {
        try {
            runnable.run();
        } catch (Throwable t) {
            Logger.error(tag, message, t);
        }
    }
}
