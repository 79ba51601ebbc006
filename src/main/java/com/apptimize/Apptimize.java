package com.apptimize;

import android.content.Context;
import android.os.Messenger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's static entry: {@link #setup} starts it; each call runs one of the facade's tasks,
 * guarded and under {@link #lock}; {@link #getEngine()} reaches the running engine's jobs.
 */
public final class Apptimize {
    static final Object lock = new Object();
    static final String TAG = Apptimize.class.getSimpleName();

    static boolean started;
    static boolean flowFlag;
    /** The running engine, null until setup. */
    static ApptimizeEngine i;
    /** The process gate: a true answer from its log(...) means this process only logs. */
    static ProcessStateCache d;
    /** The SDK's core beside the engine. */
    static Core instance;
    static OnExperimentRunListener experimentRunListener;
    static final List<OnExperimentsProcessedListener> experimentsProcessedListeners =
            new CopyOnWriteArrayList<OnExperimentsProcessedListener>();

    private Apptimize() {
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(String testName, String variantName, boolean firstRun);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public static ApptimizeEngine getEngine() {
        synchronized (lock) {
            return i;
        }
    }

    public static void setOnExperimentRunListener(OnExperimentRunListener listener) {
        Flags.safeRun(TAG, new ExperimentRunNotifier(listener));
    }

    public static void addOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        Flags.safeRun(TAG, new OnProcessedNotifier(listener));
    }

    public static void removeOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        Flags.safeRun(TAG, new ExperimentsProcessedTask(listener));
    }

    public static void track(String name, double value) {
        Flags.safeRun(TAG, new MetricReporter(name, value));
    }

    public static String getSessionId() {
        final String[] id = new String[1];
        Flags.safeRun(TAG, new Runnable() {
            @Override
            public void run() {
                id[0] = new SessionIdSupplier().get();
            }
        });
        return id[0];
    }

    static Core getCore() {
        synchronized (lock) {
            if (instance == null) {
                instance = new Core();
            }
            return instance;
        }
    }

    /** The configuration fetches (experiments, settings, keys); set by setup. */
    static ConfigRefresher refresher;

    /** Runs the configuration fetches on a worker; the core's refresh flag is cleared when they end. */
    static void refreshConfig() {
        final ConfigRefresher current = refresher;
        TaskExecutors.worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (current != null) {
                        current.refresh();
                    }
                } finally {
                    getCore().setRefreshScheduled(false);
                }
            }
        });
    }

    static void reportUnsupported(String message) {
        Logger.warn(TAG, message);
    }

    static void onLoggingEnabled() {
        Logger.info(TAG, "logging enabled for this process");
    }

    /** The SDK's state beside the engine: the refresh flag and this process' Messenger. */
    static final class Core {
        private boolean refreshScheduled;
        Messenger messenger;

        boolean isRefreshScheduled() {
            return refreshScheduled;
        }

        void setRefreshScheduled(boolean refreshScheduled) {
            this.refreshScheduled = refreshScheduled;
        }

        Messenger getMessenger() {
            return messenger;
        }
    }
}
