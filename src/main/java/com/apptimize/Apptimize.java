/*
 * Holds the SDK's process-wide state in static fields and wires it together in setup. A single
 * pass under lock builds the settings, process gate, downloader, event sink, activity tracker,
 * view components, the optional live-editor reporter and the engine. It then starts a fixed-delay
 * config refresh. The other public calls each wrap one task in Flags.safeRun with TAG.
 * refreshConfig runs the refresher on the worker executor and clears the core's refresh flag under
 * lock when the run ends.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's static entry: {@link #setup} starts it; each call runs one of the facade's tasks,
 * guarded and under {@link #lock}; {@link #getEngine()} reaches the running engine's jobs.
 */
public final class Apptimize {
    /**
     * The monitor that guards setup, engine reads, the core's creation and the clearing of the
     * refresh flag.
     */
    static final Object lock = new Object();
    static final String TAG = Apptimize.class.getSimpleName();
    /**
     * Ten minutes between config refreshes: 10 × 60 × 1000 = 600000 ms.
     */
    static final long REFRESH_INTERVAL_MS = 10 * 60 * 1000L;
    /**
     * One minute: the period handed to ExperimentSyncer.
     */
    static final long SYNC_INTERVAL_MS = 60 * 1000L;

    /**
     * Set true as the last step of setup, after the engine, the refresher and the core exist.
     */
    static boolean started;
    static boolean flowFlag;
    /** The running engine, null until setup. */
    static ApptimizeEngine engine;
    /** The process gate: a true answer from its log(...) means this process only logs. */
    static ProcessStateCache processStateCache;
    /** The SDK's core beside the engine. */
    static Core instance;
    /**
     * Read once by setup and passed into the sink, so a later change to this field does not reach
     * a sink that was already built.
     */
    static OnExperimentRunListener experimentRunListener;
    /**
     * The sink gets this same list instance, so listeners added or removed later do reach it.
     * Copy-on-write lets that happen while the list is being iterated.
     */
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

    /**
     * Starts the SDK: its context, settings, process gate, downloader, experiment state and engine, the
     * live-editor link when the options ask for it, the activity tracker, and the periodic config refresh.
     */
    public static void setup(Context context, String appKey, ApptimizeOptions options) {
        synchronized (lock) {
            // Everything built below takes the application context; the caller's context is used
            // only to get it.
            Context app = context.getApplicationContext();
            Environment env = new Environment(app, options);
            // Initialised before anything reads preferences through SettingsStore, including the
            // queue preferences a few lines down.
            SettingsStore.init(env);
            processStateCache = new ProcessStateCache(app, env, true, false);
            ConfigDownloader downloader = new ConfigDownloader(new ClientConfig(options.getServerUrl()), new Random(),
                    new AppInfo(appKey), System.getProperty("http.agent"), env, new ConnectivityChecker(app));
            ApptimizeConfig primary = new ApptimizeConfig();
            ApptimizeConfig secondary = new ApptimizeConfig();
            Clock clock = new Clock();
            // This stored string serves as the user id for the recorder, the sink and the
            // reporter.
            String userId = DeviceUtils.getStoredString(app);
            SharedPreferences queues = SettingsStore.getInstance().getPreferences(app);
            // Both ClientInfo objects share one preferences file and differ only by key, "default"
            // or "current".
            ClientInfo baseContext = new ClientInfo(queues, "default");
            ClientInfo userContext = new ClientInfo(queues, "current");
            // an update is evaluated against the state of the sink that its listener hands the provider
            final ConfigProvider[] providerRef = new ConfigProvider[1];
            ConfigProvider configProvider = providerRef[0] = new ConfigProvider(() -> contextKey -> providerRef[0].sink.buildState(),
                    TaskExecutors.worker, new EvaluationContext.Config(new HashMap<String, Object>()),
                    new HashMap<String, Set<String>>());
            // The sink takes most of the components built so far; the tracker, the views, the
            // reporter, the engine and the refresher are all then built around it.
            EventSink sink = new EventSink(new EventQueue(baseContext, env, true), new EventRecorder(clock, userId),
                    new ProfileStore(new ArrayList<Map<String, Object>>(), true), new ExperimentManager(primary, env),
                    new AttributeStore(), new Storage(), configProvider, new Persistence(clock),
                    experimentRunListener, experimentsProcessedListeners, new ValueStore(new HashMap<String, Object>()),
                    appKey, DeviceUtils.loadStoredValue(app, env), userId, null, null, baseContext, userContext,
                    new ClockAdapter(clock), new ExperimentSyncer(downloader, SYNC_INTERVAL_MS), app, env, clock, false, true);
            ActivityLifecycleTracker tracker = new ActivityLifecycleTracker(new AppLifecycle((Application) app), env, processStateCache);
            sink.registerHandler(tracker);
            ComponentFactory views = new ComponentFactory(new PropertyReader(), new EventScheduler(), sink);
            // The view host and the foreground detector are built here, but no reference to either
            // is kept.
            new ApptimizeViewHost(views);
            new ForegroundDetector(new AppLifecycle((Application) app), views);
            // A one-slot array, so the lambda given to the reporter's constructor can call back
            // into the reporter once it exists. The slot stays null when the live editor is off,
            // and the engine is then handed null.
            final SyncReporter[] reporter = new SyncReporter[1];
            if (options.isLiveEditorEnabled()) {
                reporter[0] = new SyncReporter(appKey, userId, DeviceUtils.getSdkVersion(),
                        new SocketConnection(options.getEditorUrl(), SocketClient::new, env), new ConfigStore(sink),
                        () -> reporter[0].sendVariables(), env, false);
                reporter[0].requestSync();
                reporter[0].attach(tracker);
            }
            engine = new ApptimizeEngine(sink, reporter[0], env, app, appKey, primary, secondary, options, new Properties());
            // Assigned inside the lock and before the scheduled refresh starts, so refreshConfig
            // finds it set from the first run.
            refresher = new ConfigRefresher(downloader, env, processStateCache, sink);
            getCore();
            started = true;
            // Fixed delay with an initial delay of 0: the first run starts at once, and each later
            // run starts 600000 ms after the previous one ended.
            TaskExecutors.main.scheduleWithFixedDelay(() -> Flags.safeRun(TAG, new ConfigRefreshTask()),
                    0, REFRESH_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Because setup holds the lock for its whole body, a caller gets either null (before setup) or
     * the finished engine, never one that is half built.
     */
    public static ApptimizeEngine getEngine() {
        synchronized (lock) {
            return engine;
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
        // A one-slot array carries the id out of the lambda; it stays null unless the lambda
        // completes.
        final String[] id = new String[1];
        Flags.safeRun(TAG, () -> id[0] = new SessionIdSupplier().get());
        return id[0];
    }

    /**
     * Creates the core lazily, once, under lock; later calls return the same instance.
     */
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
        // The refresher is read once, before the hand-off, so the task uses whichever one was set
        // at that moment. A null refresher (before setup) skips the fetch.
        final ConfigRefresher current = refresher;
        TaskExecutors.worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (current != null) {
                        current.refresh();
                    }
                } finally {
                    // Cleared in finally, so a refresh that throws still leaves the flag false.
                    // The clear is done under lock because the core's field is a plain boolean.
                    synchronized (lock) {
                        getCore().setRefreshScheduled(false);
                    }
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
        /**
         * refreshConfig clears this under lock when a refresh ends.
         */
        private boolean refreshScheduled;
        /**
         * Built on the main looper when the core is first created.
         */
        private final Messenger messenger = new MessageProcessor(Looper.getMainLooper(), null).getMessenger();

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
