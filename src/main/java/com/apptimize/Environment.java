/*
 * The per-SDK shared context: the app context and options, a Scheduler on the main thread, a
 * TaskFactory, an ErrorReporter that writes each fault code to the log, the session state, and a
 * session made the first time it is asked for. getLifecycleConfig returns the options, and
 * getScheduler and getExecutor both return the same Scheduler.
 */
package com.apptimize;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * The running SDK's context: the app, its options, and the services every part shares.
 */
public class Environment {
    static boolean debugFlag = false;
    private static final String TAG = Environment.class.getSimpleName();

    private final Context context;
    private final ApptimizeOptions options;
    private final Scheduler scheduler = new Scheduler();
    private final TaskFactory taskFactory = new TaskFactory();
    private final ErrorReporter errorReporter = new ErrorReporter();
    private EventLogger session;
    private final SessionState sessionState = new SessionState();

    public Environment(Context context, ApptimizeOptions options) {
        this.context = context;
        this.options = options;
    }

    Context getContext() {
        return context;
    }

    ApptimizeOptions getOptions() {
        return options;
    }

    /** How the app's lifecycle reaches the SDK: its options. */
    ApptimizeOptions getLifecycleConfig() {
        return options;
    }

    Scheduler getScheduler() {
        return scheduler;
    }

    Scheduler getExecutor() {
        return scheduler;
    }

    TaskFactory getTaskFactory() {
        return taskFactory;
    }

    ErrorReporter getErrorReporter() {
        return errorReporter;
    }

    /** The session's named traces (TracingSink marks them). */
    SessionState getSessionState() {
        return sessionState;
    }

    /** The session that starts and stops the live editor's connection (SocketConnection). */
    synchronized EventLogger getSession() {
        // Made lazily under the instance lock, so callers on any thread share one TracingSink
        // built on this environment's session state.
        if (session == null) {
            session = new TracingSink(sessionState);
        }
        return session;
    }

    /** Runs the SDK's tasks on the app's main thread. */
    static class Scheduler {
        /**
         * Bound to the main looper when it is built, so every posted task runs on the main thread,
         * whichever thread posts it.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        long now() {
            return System.currentTimeMillis();
        }

        void post(Dispatch dispatch, Runnable runnable) {
            // The Dispatch value has no effect on how the task is run.
            handler.post(runnable);
        }

        boolean isCurrentThread() {
            return DeviceUtils.isMainThread();
        }

        void checkThread() {
            // A call from another thread is only logged with that thread's name; the calling work
            // goes on.
            if (!isCurrentThread()) {
                Logger.unexpected(TAG, Thread.currentThread().getName());
            }
        }
    }

    /** Logs the faults that the parts report. */
    static class ErrorReporter {
        void report(ErrorCode code) {
            Logger.error(TAG, code.name());
        }

        void report(ErrorCode code, Throwable t) {
            Logger.error(TAG, code.name(), t);
        }

        void report(ErrorCode code, Object details) {
            // The details follow the code's name after one space; for example, a code named X with
            // details 42 is logged as "X 42".
            Logger.error(TAG, code.name() + ' ' + details);
        }

        void reportWithProperties(ErrorCode code, Map<String, ?> properties) {
            Logger.error(TAG, code.name() + ' ' + properties);
        }
    }
}
