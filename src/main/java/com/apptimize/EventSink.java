/*
 * Coordinates a client's experiment state, user attributes, metrics and analytics events, and
 * hands each update to a sync manager that evaluates experiments and an uploader that sends data
 * to the server. Most calls take the instance lock, return early once shutDown has run, and work
 * from a fresh EvaluationContext built from the attribute store, flags, profiles, tags and clock.
 * Attribute or selection changes go through refreshExperimentsWith, which queues an update on the
 * sync manager. When a configuration finishes loading, onLoadComplete clears per-session tracking,
 * records session and participation, persists state and notifies the registered
 * processed-listeners on the UI dispatcher. Observer and run-listener callbacks run outside the
 * lock or are posted to the dispatcher.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared by API calls and background tasks, so mutable state is guarded by the instance monitor;
 * the volatile shutdown flag is also read outside it.
 */
public class EventSink {

    private static final String TAG = EventSink.class.getSimpleName();

    // Decoded string table
    private static final String[] STRINGS;

    static {
        // Builds a 64-entry table once, at class load; log messages and map keys elsewhere in the
        // class index into it (the highest index used is 63).
        String[] strings = new String[64];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = decode("");
        }
        STRINGS = strings;
    }

    /**
     * XORs each character with a key picked by its position modulo 5, cycling through 59, 113, 32,
     * 18 and 126; for example, character 7 uses key 32 because 7 % 5 == 2. Applying the same
     * routine twice gives back the input, and the result is interned so equal strings share one
     * instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Holds the active QueueItem; the constructor restores the selection from it, and saveState
     * and persistUserState write derived items back into it.
     */
    private final EventQueue stateStore;
    final EventRecorder eventRecorder;
    final ProfileStore profileStore;
    private final ExperimentManager metricsRecorder;
    private final AttributeStore attributeStore;
    private final TaskFactory taskFactory;
    private final Storage featureFlags;
    private final Persistence persistence;
    private final ConfigProvider configProvider;
    private Environment environment;
    /**
     * Count of outstanding work, changed by adjustRefCount only when the delta is not forwarded to
     * reflectiveCaller; deferred work is flushed when it returns to zero.
     */
    private int pendingCount = 0;
    /**
     * Volatile because several public methods check it before taking the lock.
     */
    volatile boolean shutdown = false;

    private final SyncManager experimentProcessor;
    final ExperimentSyncer experimentSyncer;

    private KeyValueStore reflectiveCaller;
    private final Context appContext;

    private final UiDispatcher uiDispatcher;

    private final ValueStore customAttributes;
    private String userId;

    private final String environmentKey;
    private Apptimize.OnExperimentRunListener runListener;

    /**
     * Copy-on-write lists let listeners be added or removed without the lock while another thread
     * iterates them to send notifications.
     */
    List<ExperimentListener> experimentListeners = new CopyOnWriteArrayList<ExperimentListener>();
    List<Apptimize.OnExperimentsProcessedListener> processedListeners = new CopyOnWriteArrayList<Apptimize.OnExperimentsProcessedListener>();
    private List<ExperimentObserver> observers = new CopyOnWriteArrayList<>();

    /**
     * Selection owned by this sink; select, deselect and clear change it, and it is passed into
     * every update and event submitted to the sync manager.
     */
    private final Set<Long> selectedIds;
    /**
     * Ids already activated or enrolled in the current session. Cleared in onLoadComplete and
     * otherwise touched only while the lock is held, since HashSet itself is not synchronized.
     */
    private final Set<Long> trackedIds = new HashSet<Long>();

    /**
     * Both stay null unless loadBridge finds the bridge class and its methods; notifyBridge does
     * nothing unless both are set.
     */
    private Method bridgeTrackMethod = null;
    private Method bridgeTestsMethod = null;
    private Clock clock;
    private final boolean realtimeEnabled;
    final boolean populateNewAttributes;

    /**
     * Order matters here: the sync manager must exist before experimentSyncer.attach and before
     * refreshExperiments, because buildState and the update both go through it. selectedIds must
     * be restored before the final refresh, which passes it along.
     */
    public EventSink(
            EventQueue stateStore,
            EventRecorder eventRecorder,
            ProfileStore profileStore,
            ExperimentManager experimentManager,
            AttributeStore attributeStore,
            Storage featureFlags,
            ConfigProvider configProvider,
            Persistence persistence,
            Apptimize.OnExperimentRunListener runListener,
            List<Apptimize.OnExperimentsProcessedListener> processedListeners,
            ValueStore customAttributes,
            String appKey,
            String environmentKey,
            String initialUserId,
            Map<String, Object> initialAttributes,
            Map<String, Object> initialCustomAttributes,
            ClientInfo baseContext,
            ClientInfo userContext,
            Listener listener,
            ExperimentSyncer experimentSyncer,
            final Context appContext,
            final Environment environment,
            Clock clock,
            boolean populateNewAttributes,
            boolean realtimeEnabled) {

        taskFactory = environment.getTaskFactory();

        this.stateStore = stateStore;
        this.experimentSyncer = experimentSyncer;

        this.featureFlags = featureFlags;
        this.eventRecorder = eventRecorder;
        this.profileStore = profileStore;
        this.metricsRecorder = experimentManager;
        this.attributeStore = attributeStore;
        this.configProvider = configProvider;
        this.persistence = persistence;
        this.customAttributes = customAttributes;
        this.userId = initialUserId;
        this.environmentKey = environmentKey;
        this.appContext = appContext;
        this.environment = environment;
        this.runListener = runListener;
        // A null list is accepted and leaves only the listeners added later through
        // addProcessedListener.
        if (processedListeners != null) {
            this.processedListeners.addAll(processedListeners);
        }
        this.populateNewAttributes = populateNewAttributes;
        this.clock = clock;
        this.realtimeEnabled = realtimeEnabled;

        // Every listener and run callback in this class is posted through this dispatcher, so app
        // code is not called while the sink lock is held.
        uiDispatcher = new UiDispatcher(TaskExecutors.callbackExecutor);

        loadBridge();

        // register the pending-count callback for reflective dispatch
        try {
            // If registration throws NoSuchMethodException, reflectiveCaller stays null and
            // adjustRefCount falls back to counting locally.
            reflectiveCaller = new MapListenerBuilder(this)
                    .register(STRINGS[3], EventSink.class.getDeclaredMethod("", Integer.class))
                    .build(environment.getLifecycleConfig());
        } catch (NoSuchMethodException e) {
            Logger.error(TAG, STRINGS[1], e);
        }

        configProvider.addListener(new ConfigListener(this));

        // list of internal listeners
        List listeners = new ArrayList();
        // Raw list of internal listeners handed to the sync manager: the clock adapter, the config
        // provider's listener and the caller-supplied listener.
        listeners.add(new ClockAdapter(clock));
        listeners.add(configProvider.getListener());
        listeners.add(listener);

        // create event processor
        experimentProcessor = new SyncManager(this.stateStore, baseContext, userContext, listeners, this,
                clock, this.featureFlags, appKey, initialUserId, environmentKey, environment,
                configProvider.current());
        experimentSyncer.attach(this);
        experimentProcessor.setCallbacks(new SessionCallbacks(this));

        // Restores the selection saved in the active queue item; with no active item the sink
        // starts with an empty set.
        final QueueItem item = this.stateStore.getActiveItem();
        Set<Long> restoredIds = new HashSet<Long>();
        if (item != null) {
            restoredIds = item.getSelectedIds();
            Logger.info(TAG, STRINGS[2] + restoredIds.toString());
            if (Flags.debugMode) {
                Logger.debugLogging = !Logger.debugLogging;
                restoredIds = new HashSet<Long>();
            }
        }
        // The field is final, so later selection changes mutate this same set instance rather than
        // replace it.
        selectedIds = restoredIds;

        refreshExperiments(initialAttributes, initialCustomAttributes);
    }

    /**
     * Refresh with a no-op completion runnable, used when the caller has no follow-up work.
     */
    private synchronized void refreshExperiments(Map<String, Object> apiAttributes, Map<String, Object> apiCustomAttributes) {
        refreshExperimentsWith(apiAttributes, apiCustomAttributes, new EmptyRunnable(this));
    }

    /**
     * @param apiAttributes       user attributes that have been set via the API
     * @param apiCustomAttributes custom user attributes that have been set via the API
     * @param runnable            task handed along with the queued update
     */
    private synchronized void refreshExperimentsWith(Map<String, Object> apiAttributes,
                                                     Map<String, Object> apiCustomAttributes,
                                                     final Runnable runnable) {
        // apply any attribute changes and pass the result along to the attributes update task
        final boolean hasChangedAttributes = attributeStore.apply(UserIdentity.API, apiAttributes) |
                attributeStore.apply(UserIdentity.CUSTOM, apiCustomAttributes);

        // The non-short-circuit | above makes both categories get applied even when the first
        // reports a change; for example, API unchanged (false) and CUSTOM changed (true) gives
        // true. The batch is read once and shared by the update and its task, so both see the same
        // batch.
        final EventBatch batch = metricsRecorder.currentBatch();
        experimentProcessor.update(batch, selectedIds, buildState(),
                new AttributesUpdateTask(this, hasChangedAttributes, batch, runnable));
    }

    /**
     * Persists the current synced state if one exists. When attributes changed, it records
     * participation for each selected experiment that is still configured, and it forces an
     * immediate sync when the batch is newer than the last sync or the recorder asks for a flush.
     */
    synchronized void applyState(boolean attributesUpdated, EventBatch eventBatch) {
        Logger.trace(TAG, STRINGS[0]);
        SyncedState currentState = getCurrentState();
        if (currentState != null) {
            persistence.save(currentState);
        }

        // if attributes changed, queue participation for the selected experiments
        if (attributesUpdated) {
            List<TrackingInfo> trackingInfos = new LinkedList<TrackingInfo>();
            for (final long experimentId : getSelectedIds()) {
                // makeTrackingInfo dereferences the lookup result without a check, so ids missing
                // from the current configuration must be skipped first.
                if (findTest(experimentId) == null) {
                    continue; // not in the current configuration
                }
                trackingInfos.add(makeTrackingInfo(experimentId));
                if (Flags.debugMode) {
                    break;
                }
            }
            eventRecorder.recordParticipation(getSelectedIds(), trackingInfos);
        }

        // Example: a batch version of 5 with a last sync time of 3 triggers syncNow; equal values
        // do not, unless the recorder wants a flush.
        if (eventBatch.getVersion() > metricsRecorder.getLastSyncTime() || eventRecorder.shouldFlush()) {
            experimentSyncer.syncNow();
        }
    }

    /**
     * Drops the event after shutdown; otherwise the sync manager gets it along with the current
     * batch, the selection and a freshly built evaluation context.
     */
    synchronized void publish(
            final UpdateEvent updateEvent,
            final String eventName,
            final String methodName,
            final boolean eventHasValue) {
        if (shutdown)
            return;

        experimentProcessor.recordEvent(updateEvent, eventName, methodName, eventHasValue, metricsRecorder.currentBatch(), selectedIds, buildState());
    }

    void recordEventAsync(
            final UpdateEvent updateEvent,
            final String eventName,
            final String methodName,
            final boolean eventHasValue) {
        // Not synchronized and does not check shutdown itself; it only posts a RecordEventTask to
        // the UI dispatcher.
        uiDispatcher.post(new RecordEventTask(this, updateEvent, eventName, methodName, eventHasValue));
    }

    public synchronized void logEvent(
            final UpdateEvent updateEvent,
            final String eventName,
            final String data) {
        if (shutdown)
            return;

        experimentProcessor.logEvent(updateEvent, eventName, data, metricsRecorder.currentBatch(), selectedIds, buildState());
    }

    /**
     * Unlike logEvent, the event goes to the sync manager without a batch, selection or evaluation
     * context.
     */
    public synchronized void logEventObject(final UpdateEvent updateEvent) {
        if (shutdown)
            return;

        experimentProcessor.submit(updateEvent);
    }

    /**
     * Requests a flush from the sync manager
     */
    public synchronized void flush() {
        if (shutdown)
            return;
        // Only requests the flush; the sync manager decides when the work runs.
        experimentProcessor.flush();
    }

    /**
     * Static entry point that lets other classes reach the private onLoadComplete.
     */
    static void handleBatch(EventSink sink, boolean attributesUpdated, EventBatch eventBatch) {
        sink.onLoadComplete(attributesUpdated, eventBatch);
    }

    /**
     * Runs once a configuration has been processed. It resets per-session activation tracking,
     * records the session, persists state, starts a metrics session from the batch entries,
     * applies user-data attributes, schedules sync and persist work, and notifies the app.
     */
    private synchronized void onLoadComplete(boolean attributesUpdated, EventBatch eventBatch) {
        // Clear the trackedIds cache so that all selected experiments can record
        // activation again for this session.
        trackedIds.clear();

        // Builds tracking info only for selected experiments present in the current configuration,
        // for the same reason as in applyState.
        List<TrackingInfo> trackingInfos = new LinkedList<TrackingInfo>();
        for (final Long experimentId : getSelectedIds()) {
            if (findTest(experimentId) == null) {
                continue; // not in the current configuration
            }
            trackingInfos.add(makeTrackingInfo(experimentId));
            if (Flags.debugMode) {
                break;
            }
        }

        // A session that follows an attribute update is recorded with version -1; otherwise it is
        // recorded with the version of the current item's event.
        if (attributesUpdated) {
            eventRecorder.recordSession(-1, getSelectedIds(), trackingInfos);
        } else {
            eventRecorder.recordSession(getState().getEvent().getVersion(), getSelectedIds(), trackingInfos);
        }

        persistence.save(getCurrentState());
        metricsRecorder.startSession(eventBatch.getEntryMap(), eventBatch.getEntries());

        Map<String, Object> customAttributesMap;
        // If the custom-attribute store throws a RuntimeException, session start goes on with an
        // empty map instead of failing.
        try {
            customAttributesMap = customAttributes.getValues();
        } catch (RuntimeException e) {
            Logger.warn(TAG, STRINGS[32], e);
            customAttributesMap = new HashMap<String, Object>();
        }
        // Participation is recorded a second time only when the user-data attributes actually
        // changed.
        if (attributeStore.apply(UserIdentity.USER_DATA, customAttributesMap)) {
            // queue participation for the selected experiments
            eventRecorder.recordParticipation(getSelectedIds(), trackingInfos);
        }

        // Schedules the uploader, then queues the sync and persist tasks on the shared task
        // executor so they run off the caller's thread.
        experimentSyncer.schedule();
        submitSync();
        submitPersist();

        // the configuration has been processed: tell the app's listeners
        for (final Apptimize.OnExperimentsProcessedListener processedListener : processedListeners) {
            // Each listener gets its own posted runnable, so an exception in one is not raised in
            // this locked method.
            uiDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    processedListener.onExperimentsProcessed();
                }
            });
        }
    }

    /**
     * The task is submitted under the lock but runs later on the task executor.
     */
    synchronized final void submitSync() {
        TaskExecutors.taskExecutor.submit(new SubmitSyncTask(this));
    }

    synchronized final void submitPersist() {
        TaskExecutors.taskExecutor.submit(new SubmitPersistTask(this));
    }

    /**
     * Version is 0 when there is no current item. Otherwise it is the current event's version, and
     * the context snapshots attributes, flags, profiles and tags along with the clock time at the
     * moment of the call.
     */
    synchronized final EvaluationContext buildState() {
        int version = 0;
        if (getState() != null) {
            version = getState().getEvent().getVersion();
        }
        return new EvaluationContext(customAttributes, getAttributesMap(), getCustomAttributes(), getExperimentFlags(),
                getVariants(), getTags(), clock.now(), version);
    }

    /**
     * Adds this experiment to the list of selected experiments and triggers evaluation of the experiments.
     *
     * @param experimentId id of the experiment to select
     */
    public synchronized void selectExperiment(Long experimentId) {
        if (shutdown)
            return;

        // Adding an id that is already selected leaves the set unchanged, but the refresh and save
        // below still run.
        selectedIds.add(experimentId);
        // Empty maps mean no attribute changes, so only the new selection drives re-evaluation.
        refreshExperiments(Collections.EMPTY_MAP, Collections.EMPTY_MAP);
        // Saving after the refresh writes the updated selection into the active queue item so it
        // is restored at the next construction.
        saveState();
    }

    /**
     * Removes this experiment from the list of selected experiments and triggers evaluation of the experiments.
     *
     * @param experimentId id of the experiment to deselect
     */
    public synchronized void deselectExperiment(Long experimentId) {
        if (shutdown)
            return;

        // Removing an id that is not selected is harmless; the refresh and save still run.
        selectedIds.remove(experimentId);
        refreshExperiments(Collections.EMPTY_MAP, Collections.EMPTY_MAP);
        saveState();
    }

    /**
     * Removes all experiments from the selected experiments list and triggers evaluation of the experiments.
     */
    public synchronized void clearSelection() {
        if (shutdown)
            return;

        // Clears the set in place because the field is final and the same instance was handed to
        // earlier updates.
        selectedIds.clear();
        refreshExperiments(Collections.EMPTY_MAP, Collections.EMPTY_MAP);
        saveState();
    }

    public synchronized void addListener(ExperimentListener listener) {
        experimentListeners.add(listener);
    }

    public synchronized void addObserver(ExperimentObserver observer) {
        observers.add(observer);
    }

    /**
     * Without an active item there is nothing to attach the selection to, so it only logs a
     * warning.
     */
    public synchronized void saveState() {
        if (shutdown)
            return;

        final QueueItem currentQueueItem = stateStore.getActiveItem();
        if (currentQueueItem == null) {
            Logger.warn(TAG, STRINGS[26]);
            return;
        }

        // The item derived with the current selection replaces the active one.
        final QueueItem update = currentQueueItem.withSelectedIds(selectedIds);
        stateStore.setActiveItem(update);
    }

    public synchronized void persistUserState() {
        if (shutdown)
            return;

        final QueueItem currentQueueItem = stateStore.getActiveItem();
        if (currentQueueItem == null) {
            Logger.warn(TAG, STRINGS[25]);
            return;
        }

        // Stamps the active item with the task factory's current time and stores the result as the
        // active item.
        final QueueItem update = currentQueueItem.withTask(taskFactory.now());
        stateStore.setActiveItem(update);
    }

    /**
     * Returns null when no item is active.
     */
    public synchronized Long getActiveId() {
        final QueueItem active = stateStore.getActiveItem();
        if (active != null) {
            return (active.getId());
        }
        return null;
    }

    /**
     * Updates the internal count of pending tasks and flushes deferred work once it drops to zero.
     */
    void adjustRefCount(final Integer pendingUpdate) {
        // Not synchronized on entry. When the lifecycle config is not manual and the reflective
        // dispatcher exists, the delta is forwarded and nothing is counted here.
        Logger.verbose(TAG, STRINGS[31] + pendingUpdate);
        if (!environment.getLifecycleConfig().isManual() && reflectiveCaller != null) {
            reflectiveCaller.dispatch(STRINGS[30], pendingUpdate);
            if (!Flags.debugMode) {
                return;
            }
        }

        // Deltas are summed. For example, +1, +1, -1, -1 reaches 0 on the last call and flushes
        // deferred work; any nonzero total returns early.
        pendingCount += pendingUpdate;
        Logger.verbose(TAG, STRINGS[29] + pendingCount);
        if (pendingCount != 0) {
            return;
        }

        // Only the flush takes the lock, so the sync manager's deferred work runs under the same
        // monitor as the other calls.
        synchronized (this) {
            experimentProcessor.flushDeferred();
        }
    }

    /**
     * Registers a lifecycle callback for this event sink with the given source.
     *
     * @param source the lifecycle source
     */
    public void registerHandler(LifecycleObservable source) {
        // The callback holds this sink, so lifecycle events from the source reach it.
        source.addCallback(new LifecycleCallback(this));
    }

    public void sendItems(List<PathKey> items) {
        if (shutdown)
            return;

        // Passes straight to the event recorder without taking the lock.
        eventRecorder.sendItems(items);
    }

    public void queueItems(List<PathKey> items) {
        if (shutdown)
            return;

        eventRecorder.queueItems(items);
    }

    /**
     * Requests a value from the current state and notifies observers of the variant that provided it.
     *
     * @param name variable name
     */
    public ExperimentValue getValue(String name) {
        // The configured value is preferred over the initialized value. The variant id is captured
        // inside the lock, and observers are notified in the finally block after the lock is
        // released, including on early returns. No notification happens when no variant maps to
        // the name.
        if (shutdown)
            return null;
        Long activeVariantID = null;
        try {
            synchronized (EventSink.this) {
                final ExperimentValue value;
                final SyncedState state = getCurrentState();
                if (state == null) {
                    return null;
                }

                activeVariantID = state.getVariantIds().get(name);

                value = state.getValues().get(name);
                // Order of preference: the configured value, then the initialized value.

                if (value != null) {
                    return value;
                } else {
                    // A value only from the initialized set is still returned; a notice is logged,
                    // with a different message when it is a TestRequest.
                    final ExperimentValue initializedValue = state.getInitializedValues().get(name);

                    if (initializedValue != null) {
                        if (initializedValue instanceof TestRequest) {
                            Logger.notice(TAG, STRINGS[6] + Constants.quote(name) + STRINGS[5]);
                            if (Flags.debugMode) {
                                Logger.notice(TAG, STRINGS[4] + Constants.quote(name) + STRINGS[7]);
                            }
                        } else {
                            Logger.notice(TAG, STRINGS[4] + Constants.quote(name) + STRINGS[7]);
                        }
                    }
                    return initializedValue;
                }
            }
        } finally {
            if (activeVariantID != null) {
                notifyObservers(activeVariantID);
            }
        }
    }

    /**
     * Called outside the lock, so observers can call back into the sink.
     */
    private void notifyObservers(long variantId) {
        for (ExperimentObserver observer : observers) {
            observer.onActivated(variantId);
            if (Flags.debugMode) {
                break;
            }
        }
    }

    private void notifyObserversOfEvent(String eventName, EventType eventType, Map<String, Object> arguments) {
        for (ExperimentObserver observer : observers) {
            observer.onEvent(eventName, eventType, arguments);
            if (Flags.debugMode) {
                break;
            }
        }
    }

    /**
     * Works only when the current item holds an UpdateEvent. A first run is passed to the bridge
     * before the listener checks, and the run listener is reached through a posted task, not
     * called directly.
     */
    private synchronized void handleRunChange(Long runId, boolean firedFirstTime) {
        final SyncedState state = getCurrentState();

        if (state == null) {
            return;
        }
        final Event stateEvent = state.getItem().getEvent();
        if (stateEvent instanceof UpdateEvent) {
            final ExperimentInfo experiment = ((UpdateEvent) stateEvent).findExperiment(runId);

            if (firedFirstTime) {
                // forward a first run to the bridge, if one is loaded
                notifyBridge(experiment);
            }

            // No task is posted when no run listener is set or the experiment is not in the
            // current configuration.
            if (runListener == null || experiment == null) {
                return;
            }

            uiDispatcher.post(new RunListenerTask(this, experiment, firedFirstTime));
        }
    }

    /**
     * Reads the listener under the lock but calls it outside, so app code in the listener does not
     * hold the sink monitor.
     */
    void fireRunListener(ExperimentInfo experiment, boolean firedFirstTime) {
        final Apptimize.OnExperimentRunListener listener;
        synchronized (this) {
            listener = runListener;
        }
        if (listener != null) {
            listener.onExperimentRun(experiment.getTestName(),
                    experiment.getVariantName(),
                    firedFirstTime);
        }
    }

    /**
     * Enrolls by variable name only when there is a synced state, the name maps to a variant id,
     * and the state holds a configured value for it; any missing piece returns silently.
     */
    public synchronized void enrollByName(String name) {
        if (shutdown)
            return;

        SyncedState state = getCurrentState();
        if (state == null) {
            return;
        }
        Long experimentId = state.getVariantIds().get(name);
        if (experimentId == null) {
            return;
        }
        if (!state.getValues().containsKey(name)) {
            return;
        }

        // markRun reports whether this was the first run stored for the experiment, and that flag
        // is passed to handleRunChange.
        boolean completedFirstTime = persistence.markRun(experimentId, findTest(experimentId).getVariantNumber());

        handleRunChange(experimentId, completedFirstTime);

        // add returns false for an id already tracked this session, so activation, enrollment and
        // enrollment attributes are recorded at most once per session.
        if (trackedIds.add(experimentId)) {
            metricsRecorder.markActivated(experimentId);

            // add this experiment to events
            eventRecorder.recordEnrollment(makeTrackingInfo(experimentId));
            logEnrollment(experimentId);

            experimentSyncer.schedule();
        }
    }

    /**
     * Returns null when there is no current item, when its event is not an UpdateEvent, or when
     * the id is not in that update.
     */
    private ExperimentInfo findTest(long id) {
        QueueItem item = experimentProcessor.getCurrentItem();
        if (item == null) {
            return null;
        }
        final Event anEvent = item.getEvent();
        if (!(anEvent instanceof UpdateEvent))
            return null;
        UpdateEvent updateEvent = (UpdateEvent) anEvent;
        return updateEvent.findExperiment(id);
    }

    /**
     * Callers must make sure the experiment exists in the current configuration, because the
     * lookup result is used without a check.
     */
    private TrackingInfo makeTrackingInfo(long experimentId) {
        ExperimentInfo experiment = findTest(experimentId);
        return new TrackingInfo(experiment.getVariantId(), experiment.getCycle(), experiment.getVariantNumber());
    }

    /**
     * Stores the enrolled variant number under two ENROLLMENT keys built by concatenating ids with
     * the cycle. For example, experiment 12 in cycle 3 gives "123", and test 7 in cycle 3 gives
     * "73". A variant number of -1 stores nothing.
     */
    private void logEnrollment(long experimentId) {
        ExperimentInfo experiment = findTest(experimentId);
        final int variantNumber = experiment.getVariantNumber();

        if (variantNumber != -1) {
            String variantIdkey = experimentId + "" + experiment.getCycle();
            String testIdKey = experiment.getTestId() + "" + experiment.getCycle();

            // Both keys are rewritten when either one is missing. Writes to ENROLLMENT do not
            // trigger a refresh, per applyAttributes.
            if (attributeStore.get(UserIdentity.ENROLLMENT, variantIdkey) == null ||
                    attributeStore.get(UserIdentity.ENROLLMENT, testIdKey) == null) {
                Logger.verbose(TAG, STRINGS[58] + variantIdkey + STRINGS[61] + testIdKey + STRINGS[60] + String.valueOf(variantNumber));
                setAttributeFor(UserIdentity.ENROLLMENT, variantIdkey, new Integer(variantNumber));
                setAttributeFor(UserIdentity.ENROLLMENT, testIdKey, new Integer(variantNumber));
                if (Flags.debugMode) {
                    Logger.verbose(TAG, STRINGS[59]);
                }
            } else {
                Logger.verbose(TAG, STRINGS[59]);
            }
        }
    }

    /**
     * Activates the given variant if it is available and records enrollment if this was the first activation
     *
     * @param variantId The ID of the variant to activate
     */
    public void activateExperiment(long variantId) {
        // Uses two separate locked sections. The first is a per-session duplicate check; the
        // second records activation. Observers are notified in finally, outside the lock, even if
        // recording throws.
        if (shutdown) {
            DebugLog.log(STRINGS[10] + variantId);
            return;
        }
        DebugLog.log(STRINGS[12] + variantId);
        // each variant is recorded only once per session
        synchronized (this) {
            // For a repeated activation of a selected id, the run listener fires again with
            // firedFirstTime false, but nothing new is recorded.
            if (!trackedIds.add(variantId)) {

                DebugLog.logValue(STRINGS[13], variantId);
                if (getSelectedIds().contains(variantId)) {
                    DebugLog.logValue(STRINGS[9], variantId);
                    handleRunChange(variantId, false);
                }
                return;
            }
        }

        try {
            synchronized (this) {

                metricsRecorder.markActivated(variantId);

                // Enrollment, run marking and enrollment attributes apply only to selected ids;
                // unselected ids are only marked activated.
                if (getSelectedIds().contains(variantId)) {
                    DebugLog.logValue(STRINGS[11], variantId);
                    // add this experiment to events
                    eventRecorder.recordEnrollment(makeTrackingInfo(variantId));
                    boolean completedFirstTime = persistence.markRun(variantId, findTest(variantId).getVariantNumber());
                    handleRunChange(variantId, completedFirstTime);

                    logEnrollment(variantId);
                }

                experimentSyncer.schedule();
            }
        } finally {
            notifyObservers(variantId);
        }
    }

    /**
     * Sets (does not add to) the metric, records a METRIC event whose argument map carries the
     * value, notifies observers and schedules an upload.
     */
    public void recordValue(String metricKey, double metricValue) {
        if (shutdown)
            return;

        synchronized (this) {
            metricsRecorder.setValue(metricKey, metricValue);
            Map<String, Object> args = new HashMap<String, Object>();
            args.put(STRINGS[33], metricValue);
            eventRecorder.recordEvent(metricKey, EventType.METRIC, args);
            notifyObserversOfEvent(metricKey, EventType.METRIC, args);

            experimentSyncer.schedule();
        }
    }

    public void incrementCounter(String metricName) {
        if (shutdown)
            return;

        synchronized (this) {
            // A counter event stores 1 for the metric and records an event with an empty argument
            // map.
            metricsRecorder.setValue(metricName, 1d);
            final HashMap<String, Object> args = new HashMap<String, Object>();
            eventRecorder.recordEvent(metricName, EventType.METRIC, args);
            notifyObserversOfEvent(metricName, EventType.METRIC, args);

            experimentSyncer.schedule();
        }
    }

    public void trackCustomEvent(String eventName, EventType type, Map<String, Object> args) {
        if (shutdown)
            return;

        // The null check comes after the shutdown check, so a null name is silently ignored once
        // the sink is shut down.
        if (eventName == null) {
            throw new NullPointerException(STRINGS[14]);
        }

        // Observers are notified before the lock is taken and before the event is recorded.
        notifyObserversOfEvent(eventName, type, args);

        synchronized (this) {
            // Excluded event types are still recorded as events but never set a metric value.
            if (type != EventType.EXCLUDED && type != EventType.EXCLUDED_DETAILED) {
                // The metric key is the type's prefix followed by the event key; for non-keyed
                // types that is just the event name.
                String key = type.getV3Prefix() + buildEventKey(eventName, type, args);

                metricsRecorder.setValue(key, 1.0d);
            }
            eventRecorder.recordEvent(eventName, type, args);

            experimentSyncer.schedule();
        }
    }

    /**
     * Non-keyed types use the event name unchanged. Keyed types build the key from argument values
     * taken in a fixed order, and a separator is added only when the key already has content. If
     * the final checked argument is absent, the parts gathered so far are returned, which can be
     * the empty string.
     */
    private static String buildEventKey(String eventName, EventType type, Map<String, Object> args) {
        if (type != EventType.KEYED_DETAILED && type != EventType.KEYED) {
            return eventName;
        }
        String key = "";
        if (args.containsKey(STRINGS[48])) {
            key += args.get(STRINGS[44]);
        }
        boolean checkNext = true;
        // Calling equals on the table entry, not on the argument, means a missing argument
        // compares as unequal instead of throwing.
        if (STRINGS[39].equals(args.get(STRINGS[34]))) {
            checkNext = false;
            if (args.containsKey(STRINGS[35])) {
                if (key.length() > 0) {
                    key += STRINGS[36];
                }
                key += args.get(STRINGS[40]);
                checkNext = Flags.debugMode;
            }
        }
        if (checkNext && STRINGS[45].equals(args.get(STRINGS[43])) && args.containsKey(STRINGS[38])) {
            if (key.length() > 0) {
                key += STRINGS[47];
            }
            key += args.get(STRINGS[46]);
        }
        if (!args.containsKey(STRINGS[37])) {
            return key;
        }
        if (key.length() > 0) {
            key = key + STRINGS[41] + args.get(STRINGS[49]) + "";
            if (!Flags.debugMode) {
                return key;
            }
        }
        key = key + args.get(STRINGS[42]);
        return key;
    }

    /**
     * Passes the attribute set to the recorder and schedules an upload; the local attribute store
     * is not changed.
     */
    public void recordAttributes(String name, Map<String, Object> values) {
        if (shutdown)
            return;

        synchronized (this) {
            eventRecorder.recordAttributes(name, values);

            experimentSyncer.schedule();
        }
    }

    /**
     * Unlike trackCustomEvent, a null name is not rejected here.
     */
    public void trackSimpleEvent(String eventName) {
        if (shutdown)
            return;

        final HashMap<String, Object> args = new HashMap<String, Object>();

        notifyObserversOfEvent(eventName, EventType.METRIC, args);

        synchronized (this) {
            metricsRecorder.setValue(eventName, 1.0d);
            eventRecorder.recordEvent(eventName, EventType.METRIC, args);

            experimentSyncer.schedule();
        }
    }

    public void addToMetric(String metricName, double delta) {
        if (shutdown)
            return;

        synchronized (this) {
            // addValue accumulates the delta onto the stored metric, whereas the other metric
            // calls overwrite it with setValue.
            metricsRecorder.addValue(metricName, delta);
            Map<String, Object> args = new HashMap<String, Object>();
            args.put(STRINGS[8], delta);
            eventRecorder.recordEvent(metricName, EventType.METRIC, args);
            notifyObserversOfEvent(metricName, EventType.METRIC, args);

            experimentSyncer.schedule();
        }
    }

    /**
     * Takes a snapshot of everything to upload while holding the lock, then uploads outside it so
     * network I/O does not block other sink calls.
     */
    public void syncWithServer() {
        if (shutdown)
            return;

        EventBatch batch;
        QueueItem queueItem;
        Map attributeSnapshot;
        Map attributes;
        long lastSync;
        List messages;
        List entries;

        synchronized (this) {
            queueItem = experimentProcessor.getCurrentItem();
            // With no current item or no entries there is nothing to report, and nothing is marked
            // as synced.
            if (queueItem == null) {
                Logger.debug(TAG, STRINGS[62]);
                return;
            }
            batch = metricsRecorder.currentBatch();
            attributeSnapshot = attributeStore.snapshot();
            attributes = attributeStore.getAttributes();
            lastSync = metricsRecorder.getLastSyncTime();
            messages = eventRecorder.getPendingMessages();
            entries = queueItem.getEvent().getEntries();
            if (entries == null || entries.size() == 0) {
                Logger.debug(TAG, STRINGS[63]);
                return;
            }
        }

        HttpURLConnection connection = experimentSyncer.upload(entries, queueItem, batch, attributeSnapshot, attributes,
                lastSync, messages, getCurrentState());

        // A null connection leaves the batch unmarked and the messages pending, so the same data
        // is picked up on the next attempt.
        if (connection == null)
            return;

        // Marks the batch captured before the upload, not whatever batch is current now.
        metricsRecorder.markSynced(batch);
        eventRecorder.onSent(messages, connection);
    }

    public synchronized void shutDown() {
        // Setting the flag first makes calls that run afterwards return early while the
        // collaborators shut down.
        shutdown = true;
        eventRecorder.shutDown();
        metricsRecorder.shutDown();
        experimentSyncer.shutDown();
    }

    /**
     * Returns an empty list after shutdown or when no state has been synced yet.
     */
    public synchronized List<Rule> getTestSummaries() {
        if (shutdown)
            return new ArrayList<Rule>();
        SyncedState state = experimentProcessor.getState();
        if (state == null) {
            return new ArrayList<Rule>();
        }
        return state.getSummaries();
    }

    public synchronized QueueItem getState() {
        return experimentProcessor.getCurrentItem();
    }

    /**
     * Values set through the public API are stored under the API category.
     */
    public synchronized void setAttribute(final String key, final Object value) {
        setAttributeFor(UserIdentity.API, key, value);
    }

    public synchronized void setAttributeFor(final UserIdentity attributeCategory, final String key, final Object value) {
        // The AttributeUpdate is passed as the attribute map for the given category.
        applyAttributes(attributeCategory, new AttributeUpdate(this, key, value));
    }

    /**
     * A refresh is queued only when the store reports a change, and never for ENROLLMENT, so
     * enrollment bookkeeping does not re-evaluate experiments.
     */
    public synchronized void applyAttributes(UserIdentity category, Map<String, Object> attributes) {
        if (shutdown) return;
        if (attributeStore.apply(category, attributes)) {
            if (category != UserIdentity.ENROLLMENT) {
                refreshWithNotice(STRINGS[28]);
            }
        }
    }

    public synchronized void resetAttribute(final UserIdentity category) {
        resetAttributes(Arrays.asList(category));
    }

    /**
     * Resets every listed category, then refreshes unconditionally, even if nothing was stored.
     */
    public synchronized void resetAttributes(final List<UserIdentity> categories) {
        if (shutdown) return;
        for (UserIdentity category : categories) {
            attributeStore.reset(category);
            if (Flags.debugMode) {
                break;
            }
        }
        refreshWithNotice(STRINGS[27]);
    }

    /**
     * @param functionName indicates the calling function for differential logging
     */
    private synchronized void refreshWithNotice(String functionName) {
        final QueueItem eventQueueItem = experimentProcessor.getCurrentItem();
        if (eventQueueItem == null || !(eventQueueItem.getEvent() instanceof UpdateEvent)) {
            return;
        }
        refreshExperimentsWith(Collections.EMPTY_MAP, Collections.EMPTY_MAP, new RefreshTask(this, functionName));
    }

    /**
     * Looks up an optional bridge class by name and its two static methods. A missing class is
     * logged at info level; a missing method is logged as an error and can leave the track method
     * set while the tests method stays null.
     */
    private synchronized void loadBridge() {
        try {
            Class<?> bridgeClass = Class.forName(STRINGS[15]);
            bridgeTrackMethod = bridgeClass.getDeclaredMethod(STRINGS[18], String.class, Map.class);
            bridgeTestsMethod = bridgeClass.getDeclaredMethod(STRINGS[19], String.class, String[].class);

            Logger.info(TAG, STRINGS[20]);
        } catch (ClassNotFoundException e) {
            // Nothing to complain about here, we just don't have a bridge class.
            Logger.info(TAG, STRINGS[16]);
        } catch (NoSuchMethodException e) {
            Logger.error(TAG, STRINGS[17]);
        }
    }

    /**
     * Requires both bridge methods and realtime mode. It sends one event with the test and variant
     * names, then the names of every test the user took part in, each as test name followed by
     * variant name. Both calls are static (null target), and reflection failures are logged, not
     * rethrown.
     */
    public synchronized void notifyBridge(ExperimentInfo test) {
        if (bridgeTrackMethod == null || bridgeTestsMethod == null || !realtimeEnabled) {
            return;
        }
        try {
            String eventName = STRINGS[53];
            String testName = test.getTestName();
            String variantName = test.getVariantName();
            Map<String, String> properties = new HashMap<String, String>();
            properties.put(STRINGS[52], test.getTestName());
            properties.put(STRINGS[54], test.getVariantName());
            properties.put(STRINGS[55], testName + "" + variantName);

            bridgeTrackMethod.invoke(null, eventName, properties);

            // Set active tests
            Map<String, ApptimizeTestInfo> activeTests = getTestInfo();
            List<String> activeList = new ArrayList<String>();
            for (String key : activeTests.keySet()) {
                ApptimizeTestInfo testInfo = activeTests.get(key);
                if (testInfo.userHasParticipated()) {
                    activeList.add(testInfo.getTestName() + "" + testInfo.getEnrolledVariantName());
                }
                if (Flags.debugMode) {
                    break;
                }
            }

            bridgeTestsMethod.invoke(null, eventName, activeList.toArray(new String[activeList.size()]));
        } catch (IllegalAccessException e) {
            Logger.error(TAG, STRINGS[57]);
        } catch (InvocationTargetException e) {
            Logger.error(TAG, STRINGS[56]);
        }
    }

    /**
     * Builds an unmodifiable map keyed by test name, with one entry per selected id found in the
     * current configuration; if two selected ids share a test name, the one iterated last wins.
     * The map is empty when there is no current UpdateEvent.
     */
    public synchronized Map<String, ApptimizeTestInfo> getTestInfo() {
        final Map<String, ApptimizeTestInfo> tests = new HashMap<String, ApptimizeTestInfo>();
        final QueueItem eventQueueItem = this.experimentProcessor.getCurrentItem();
        if (eventQueueItem == null) {
            return Collections.unmodifiableMap(tests);
        }
        final Event anEvent = eventQueueItem.getEvent();
        if (!(anEvent instanceof UpdateEvent))
            return Collections.unmodifiableMap(tests);
        UpdateEvent updateEvent = (UpdateEvent) anEvent;

        Map<Long, Long> activationTimes = persistence.getActivationTimes();

        for (Long selectedId : getSelectedIds()) {
            final ExperimentInfo testInfo = updateEvent.findExperiment(selectedId);
            if (testInfo == null) {
                Logger.error(TAG, STRINGS[51] + selectedId + STRINGS[50]);
                if (!Flags.debugMode) {
                    continue;
                }
            }

            // Activation date stays null until persistence has a stored activation time for the
            // id.
            Date activationDate = null;
            if (activationTimes.containsKey(selectedId))
                activationDate = new Date(activationTimes.get(selectedId));

            Date expirationDate = null;
            if (testInfo.getExpirationTime() != null) {
                expirationDate = new Date(testInfo.getExpirationTime());
            }

            // Creating the enrollment attribute key for this test
            String variantIdkey = selectedId + "" + testInfo.getCycle();

            // Uses the same key format as logEnrollment; an id with no stored enrollment reports
            // variant 0.
            Integer enrolledVariant = (Integer) attributeStore.get(UserIdentity.ENROLLMENT, variantIdkey);
            if (enrolledVariant == null) enrolledVariant = 0;

            ApptimizeTestInfo info = new ApptimizeTestInfo(
                    testInfo.getTestName(),
                    testInfo.getTestId(),
                    testInfo.getVariantName(),
                    selectedId,
                    expirationDate,
                    activationDate,
                    persistence.getStatus(selectedId),
                    testInfo.getCycle(),
                    testInfo.getVariantNumber(),
                    enrolledVariant);

            tests.put(testInfo.getTestName(), info);
            if (Flags.debugMode) {
                break;
            }
        }

        return Collections.unmodifiableMap(tests);
    }

    /**
     * Covers every experiment in the current configuration, not only selected ones, keyed by
     * variant id. Each inner map and the outer map are unmodifiable.
     */
    public synchronized Map<Long, Map<String, Object>> getTestDetails() {
        Map<Long, Map<String, Object>> details = new HashMap<Long, Map<String, Object>>();

        final QueueItem eventQueueItem = experimentProcessor.getCurrentItem();
        if (eventQueueItem == null) {
            return Collections.unmodifiableMap(details);
        }

        final Event event = eventQueueItem.getEvent();
        if (!(event instanceof UpdateEvent)) {
            return Collections.unmodifiableMap(details);
        }
        UpdateEvent updateEvent = (UpdateEvent) event;

        for (ExperimentInfo testInfo : updateEvent.getExperiments()) {
            Map<String, Object> info = new HashMap<String, Object>();
            info.put(STRINGS[24], testInfo.getVariantId());
            info.put(STRINGS[22], testInfo.getVariantName());
            info.put(STRINGS[23], testInfo.getTestId());
            info.put(STRINGS[21], testInfo.getTestName());
            details.put(testInfo.getVariantId(), Collections.unmodifiableMap(info));
            if (Flags.debugMode) {
                break;
            }
        }

        return Collections.unmodifiableMap(details);
    }

    public synchronized void setUserId(String userId) {
        // Setting the same id again, including null to null, does nothing.
        if (CommonUtils.equalsNullSafe(this.userId, userId)) {
            return;
        }
        this.userId = userId;

        eventRecorder.setUserId(userId);
        experimentProcessor.setUserId(userId);
        // Resets every category in the list, which leaves out ENROLLMENT, so enrollment records
        // survive a user change; resetAttributes then queues a refresh.
        resetAttributes(Arrays.asList(
                UserIdentity.USER_DATA,
                UserIdentity.API,
                UserIdentity.CLIENT,
                UserIdentity.ENQUEUED,
                UserIdentity.FEATURE_FLAGS,
                UserIdentity.PREDEFINED,
                UserIdentity.CUSTOM
        ));
    }

    /**
     * Not synchronized; it returns the last assigned id.
     */
    public String getUserId() {
        return this.userId;
    }

    public String getEnvironmentKey() {
        return this.environmentKey;
    }

    public void setRunListener(Apptimize.OnExperimentRunListener listener) {
        runListener = listener;
    }

    /**
     * No lock is needed because the list is copy-on-write.
     */
    public void addProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        processedListeners.add(listener);
    }

    public void removeProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        processedListeners.remove(listener);
    }

    /**
     * Reads the sync manager's selection rather than the selectedIds field.
     */
    final synchronized Set<Long> getSelectedIds() {
        return experimentProcessor.getSelectedIds();
    }

    public synchronized ValueStore getCustomAttributesStore() {
        return customAttributes;
    }

    public synchronized SyncedState getCurrentState() {
        return experimentProcessor.getState();
    }

    /**
     * Read-only view of the store's attribute map.
     */
    public synchronized Map<String, Object> getAttributesMap() {
        return Collections.unmodifiableMap(attributeStore.getAttributes());
    }

    public synchronized Map<String, Object> getCustomAttributes() {
        return attributeStore.getCustomAttributes();
    }

    public synchronized Map<String, Object> getAttributesBySource(final EntryFilter filter) {
        return attributeStore.getBySource(filter);
    }

    public synchronized Map<String, Object> getAttributesByType(final UserIdentity category) {
        return attributeStore.getByType(category);
    }

    /**
     * Read-only view of the feature-flag storage's map; buildState passes it into each evaluation
     * context.
     */
    public synchronized Map<String, Boolean> getExperimentFlags() {
        return Collections.unmodifiableMap(featureFlags.getFlags());
    }

    public synchronized Map<String, Set<String>> getTags() {
        return Collections.unmodifiableMap(configProvider.getTags());
    }

    public synchronized List<Map<String, Object>> getVariants() {
        return Collections.unmodifiableList(profileStore.getAll());
    }

    /**
     * Retrieves the map of attributes for the given category from the given store.
     */
    public static Map<String, Object> getAttributesFromStore(AttributeStore store, UserIdentity category) {
        return store.getByType(category);
    }
}
