/*
 * Keeps the client's view of synced experiment state in step with queued update events, switching
 * between a default queue and an initial queue. Events enter through logEvent or recordEvent,
 * which either queue them or hand them to listener tasks; processUpdate then walks an update event
 * with several visitor chains to work out variants, attributes, rules and filters. publishState
 * stores the result as the synced state and reports it, with its hash, through an optional script
 * bridge. submit, revertToDefault and checkSyncThreshold swap the current queue, and most state
 * changes happen under the instance lock.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Adler32;

import org.json.JSONException;

/**
 * The sync listener callbacks sendSnapshot, start and stop have empty bodies; the work happens in
 * update, submit, revertToDefault and the event-recording methods.
 */
public class SyncManager implements SyncListener {

    static final String CLASS_NAME = SyncManager.class.getSimpleName();

    /**
     * Holds the decoded strings, looked up by index for log messages and bridge names.
     */
    private static final String[] STRINGS;

    /* The string table is stored XOR-encoded and decoded once when the class loads. */
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    /**
     * XORs each character with a key chosen by its position modulo 5, so the keys repeat every
     * five characters, and interns the result. An empty input gives an empty string.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        return new String(chars).intern();
    }

    private SyncedState syncedState;
    private ClientInfo clientInfo;
    private ConfigSource configSource;

    private final Clock clock;
    private final EventQueue defaultQueue;
    /**
     * Points at either the default queue or the initial queue; it is package-visible and is
     * swapped under the lock by submit and revertToDefault.
     */
    EventQueue currentQueue;
    private final EventQueue initialQueue;
    private String userId;
    private final List<Listener> listeners;
    private final EventSink eventSink;
    private final Storage storage;
    private final String appKey;
    private final String deviceId;
    private final Environment environment;

    private JsBridge bridge;
    /**
     * Counts checkSyncThreshold calls since the last submit, which resets it to 0.
     */
    private int pendingCount = 0;

    /**
     * A copy-on-write list, so observers can be added while another thread iterates over it.
     */
    List<Observer> observers = new CopyOnWriteArrayList<Observer>();

    public SyncManager(EventQueue currentQueue, ClientInfo defaultClientInfo,
                       ClientInfo initialClientInfo, List<Listener> listeners, EventSink eventSink,
                       Clock clock, Storage storage, String appKey, String userId, String deviceId,
                       Environment environment, ConfigSource configSource) {
        this.currentQueue = currentQueue;
        // The default queue and the current queue start as the same queue passed in.
        this.defaultQueue = currentQueue;
        this.clientInfo = defaultClientInfo;
        this.listeners = listeners;
        this.eventSink = eventSink;
        this.clock = clock;
        this.storage = storage;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.environment = environment;
        this.configSource = configSource;
        setUserId(userId);

        Logger.debug(CLASS_NAME, STRINGS[12]);
        initialQueue = new EventQueue(initialClientInfo, environment, true);
        // If the initial queue already holds an item, it becomes current right away and is
        // flushed.
        if (initialQueue.peek() != null) {
            this.currentQueue = initialQueue;
            initialQueue.flush();
        }
        try {
            //@formatter:off
            bridge = new ListenerBuilder(this)
                    .register(STRINGS[9], SyncManager.class.getDeclaredMethod("", Map.class, Map.class, Map.class, Map.class, Set.class, Set.class, List.class))
                    .register(STRINGS[10], SyncManager.class.getDeclaredMethod(""))
                    .register(STRINGS[11], SyncManager.class.getDeclaredMethod("", Map.class))
                    .build(environment.getOptions());
            //@formatter:on
        } catch (NoSuchMethodException e) {
            // If a method lookup fails, bridge stays null; every later bridge.invoke checks for
            // null, so the manager still works without a bridge.
            Logger.critical(CLASS_NAME, STRINGS[13], e);
        }
        setUserId(userId);
    }

    @Override public void sendSnapshot() {
    }

    @Override public void start() {
    }

    @Override public void stop() {
    }

    @Override
    public synchronized long computeHash() {
        Adler32 adler32 = new Adler32();
        Set<Long> syncedEvents = new HashSet<Long>();
        Set<String> activeFilters = new HashSet<String>();
        if (syncedState != null) {
            syncedEvents = syncedState.getEventIds();
            activeFilters = syncedState.getFilters();
        }
        DataUtils.update(adler32, DataUtils.toBytes(syncedEvents));
        DataUtils.update(adler32, DataUtils.toBytes(activeFilters));
        return adler32.getValue();
    }

    public synchronized void logEvent(UpdateEvent event, String userId, String userAttributes,
                                       EventBatch batch, Set<Long> completedEvents, EvaluationContext context) {
        /* While another queue than the default one is current, the event is only added to the
         * default queue; otherwise it is sent through the event graph. */
        if (isUsingDefault()) {
            QueueItem queueItem = new QueueItem(deviceId, userId, userAttributes,
                    environment.getScheduler().now(), event, completedEvents, SessionIds.current());
            defaultQueue.add(queueItem);
        } else {
            recordEvent(event, userId, userAttributes, false, batch, completedEvents, context);
        }
    }

    /**
     * Looks only at the head of the current queue and does not remove it. An update event runs
     * through an UpdateTask; any other event first rebuilds syncedState from the client info and
     * then runs a NewStateTask. On an empty queue it logs a warning and runs onComplete at once,
     * because no task exists to run it.
     */
    public synchronized void update(EventBatch batch, Set<Long> completedEvents, EvaluationContext context, Runnable onComplete) {
        final QueueItem queueItem = currentQueue.peek();
        if (queueItem != null) {
            final Event event = queueItem.getEvent();
            if (event instanceof UpdateEvent) {
                final UpdateEvent updateEvent = (UpdateEvent) event;
                execute(updateEvent,
                        new UpdateTask(this, updateEvent, batch, queueItem, completedEvents, context, onComplete));
            } else {
                syncedState = StateFactory.create(clientInfo.getState(), environment);
                execute(event, new NewStateTask(this, onComplete));
            }
        } else {
            Logger.warn(CLASS_NAME, STRINGS[14]);
            onComplete.run();
        }
    }

    synchronized void dispatchPending(Event event, EventBatch batch, QueueItem item, Set<Long> completed,
                                    EvaluationContext context) {
        QueueItem currentItem = getCurrentItem();
        if (currentItem != null && currentItem.getEvent().getPriority() > event.getPriority()) {
            return;
        }
        processUpdate((UpdateEvent) event, batch, item, completed, context);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Both factories wrap the same inputs and differ only in the task type. runWithListeners uses
     * a PreprocessingTask and execute uses a WrappedTask, and each runs its task at once on the
     * calling thread.
     */
    static Runnable wrapTask(Event event, PreprocessorPair factory, Runnable onComplete) {
        return new PreprocessingTask(factory, onComplete, event);
    }

    static Runnable newTask(Event event, PreprocessorPair factory, Runnable onComplete) {
        return new WrappedTask(factory, onComplete, event);
    }

    private void runWithListeners(Event event, Runnable onComplete) {
        wrapTask(event, PreprocessorPair.of(listeners), onComplete).run();
    }

    private void execute(Event event, Runnable onComplete) {
        newTask(event, PreprocessorPair.of(listeners), onComplete).run();
    }

    void checkSyncThreshold() {
        // Acts only when the live editor is enabled and a non-default queue is current. The first
        // call after a submit flushes the current queue, the second reverts to the default queue,
        // and any further calls only raise the counter until submit sets it back to 0.
        if (!environment.getOptions().isLiveEditorEnabled() || !isUsingDefault()) {
            return;
        }
        pendingCount++;
        if (pendingCount == 2) {
            revertToDefault();
        } else if (pendingCount == 1) {
            currentQueue.flush();
        }
    }

    public void submit(UpdateEvent event) {
        // The queue switch and counter reset happen under the lock; the publish and bridge call
        // below run after the lock is released, though computeHash takes it again.
        synchronized (this) {
            pendingCount = 0;
            Logger.debug(CLASS_NAME, STRINGS[15]);
            currentQueue = initialQueue;
            currentQueue.flush();
            currentQueue.clear();
        }

        // Publishes with an empty user id and null attributes.
        eventSink.publish(event, "", null, true);
        try {
            if (bridge != null) bridge.invoke(STRINGS[17], computeHash(), new Object[]{JsonUtils.jsonObjectToMap(event.toJson())});
        } catch (JSONException exception) {
            Logger.error(CLASS_NAME, STRINGS[16], exception);
            environment.getErrorReporter().report(ErrorCode.SYNC_FAILURE, exception);
        }
    }

    public void revertToDefault() {
        Event event = null;
        QueueItem itemToProcess;
        synchronized (this) {
            // Flushes the queue being left before switching, then reads the default queue's head
            // under the same lock so the switch and the peek match.
            currentQueue.flush();
            currentQueue = defaultQueue;
            itemToProcess = currentQueue.peek();
            if (itemToProcess != null) {
                event = itemToProcess.getEvent();
            }
        }
        // When the default queue is empty, event stays null, instanceof is false and nothing is
        // published; the bridge is still told, with a null payload.
        if (event instanceof UpdateEvent) {
            eventSink.publish((UpdateEvent) event, itemToProcess.getUserId(), itemToProcess.getAttributes(), true);
        }
        if (bridge != null) bridge.invoke(STRINGS[8], computeHash(), new Object[]{null});
    }

    /**
     * A null payload reverts to the default queue. A payload that fails to parse is logged and
     * reported, and nothing else changes.
     */
    public void onDataReceived(Map<Object, Object> json) {
        if (json == null) {
            revertToDefault();
            return;
        }
        UpdateEvent update = null;
        try {
            update = UpdateEvent.fromJson(JsonUtils.mapToJson(json), environment);
        } catch (JSONException exception) {
            Logger.error(CLASS_NAME, STRINGS[5], exception);
            environment.getErrorReporter().report(ErrorCode.SYNC_FAILURE, exception);
        }
        if (update != null) {
            submit(update);
        }
    }

    /**
     * Send event internal
     *
     * @param event       event to send
     * @param userId      users id
     * @param attributes  users attributes
     * @param ignoreQueue reconcile at once instead of only queueing the item
     * @param batch       event batch
     * @param completed   set of event ids
     */
    synchronized void recordEvent(UpdateEvent event, String userId, String attributes, boolean ignoreQueue,
                                        EventBatch batch, Set<Long> completed, EvaluationContext context) {
        // The new item is stamped with the scheduler's current time and the current session id.
        QueueItem currentItem = currentQueue.peek();
        QueueItem newItem = new QueueItem(deviceId, userId, attributes, environment.getScheduler().now(), event, completed, SessionIds.current());

        // The item is only queued when the caller allows it and needsReplace finds the queue head
        // compatible. For example, a head at priority 1 and a new event at priority 2 skips the
        // queue and runs a ReconcileTask through the listeners.
        if (!ignoreQueue && !needsReplace(currentItem, newItem)) {
            currentQueue.add(newItem);
            return;
        }

        runWithListeners(event, new ReconcileTask(this, event.getPriority(), newItem, event, batch, completed, context));
    }

    private static Map<String, Map<Object, Object>> encodeExperiments(Map<String, ExperimentValue> experimentValues)
            throws JSONException {
        Map<String, Map<Object, Object>> encoded = new HashMap<String, Map<Object, Object>>();
        for (Map.Entry<String, ExperimentValue> entry : experimentValues.entrySet()) {
            encoded.put(entry.getKey(), JsonUtils.jsonObjectToMap(entry.getValue().toJson()));
        }
        return encoded;
    }

    /**
     * Any ClassCastException from a parsed value that is not an ExperimentValue is rethrown as a
     * JSONException, so callers deal with a single failure type. One bad entry aborts the whole
     * decode.
     */
    private Map<String, ExperimentValue> decodeExperiments(Map<String, Map<Object, Object>> experiments)
            throws JSONException {
        Map<String, ExperimentValue> decoded = new HashMap<String, ExperimentValue>();
        for (Map.Entry<String, Map<Object, Object>> entry : experiments.entrySet()) {
            try {
                decoded.put(entry.getKey(), (ExperimentValue)
                        Constants.parse(JsonUtils.mapToJson(entry.getValue()), environment));
            } catch (ClassCastException thrown) {
                throw new JSONException(thrown.getMessage());
            }
        }

        return decoded;
    }

    private synchronized void restoreState(Map<Object, Object> state, Map<String, Map<Object, Object>> variants,
                                           Map<String, Map<Object, Object>> codeBlocks, Map<String, Long> attributes,
                                           Set<Long> completed, Set<String> filters,
                                           List<Object> rules) {
        // On a JSON or config failure, syncedState keeps its earlier value and the error is
        // reported as a sync failure.
        try {
            syncedState = new SyncedState(QueueItem.fromJson(JsonUtils.mapToJson(state), environment),
                    decodeExperiments(variants), decodeExperiments(codeBlocks), attributes, completed, filters,
                    Rule.fromJsonArray(JsonUtils.collectionToJsonArray(rules)));
        } catch (JSONException e) {
            Logger.error(CLASS_NAME, STRINGS[2], e);
            environment.getErrorReporter().report(ErrorCode.SYNC_FAILURE, e);
        } catch (ConfigException e) {
            Logger.error(CLASS_NAME, STRINGS[3], e);
            environment.getErrorReporter().report(ErrorCode.SYNC_FAILURE, e);
        }
    }

    private synchronized void publishState(QueueItem queueItem,
                                           Map<String, ExperimentValue> variants,
                                           Map<String, ExperimentValue> codeBlocks,
                                           Map<String, Long> attributes,
                                           Set<Long> completed,
                                           Set<String> filters,
                                           List<Rule> rules) {
        // The state is stored before the bridge call, so a JSON failure while encoding still
        // leaves the new state in place.
        syncedState = new SyncedState(queueItem, variants, codeBlocks, attributes, completed, filters, rules);
        try {
            if (bridge != null) bridge.invoke(STRINGS[0], computeHash(), new Object[]{
                    JsonUtils.jsonObjectToMap(queueItem.toJson()),
                    encodeExperiments(variants),
                    encodeExperiments(codeBlocks),
                    attributes,
                    completed,
                    filters,
                    JsonUtils.jsonArrayToList(Rule.toJsonArray(rules)),
            });
        } catch (JSONException e) {
            Logger.error(CLASS_NAME, STRINGS[1], e);
            environment.getErrorReporter().report(ErrorCode.SYNC_FAILURE, e);
        }
    }

    synchronized void processUpdate(UpdateEvent event, EventBatch batch, QueueItem queueItem,
                                    Set<Long> completed, EvaluationContext context) {
        /* Need a modifiable list, as we might later add to it. */
        List<ExperimentEntry> events = new ArrayList<ExperimentEntry>(batch.getEntries());
        // pendingEvents holds the batch's entries by id; those not claimed below by the experiment
        // visitor are appended to events.
        Map<Long, ExperimentEntry> pendingEvents = batch.getEntryMap();

        // Storage is updated first so that the rebuilt context, and every criterion evaluated
        // below, sees the event's storage values, the current config and the event's priority.
        storage.update(event.getStorageValues(), context);
        context = context.withStorage(storage.getValues()).withConfig(configSource.getConfig())
                .withPriority(event.getPriority());

        Map<String, ExperimentValue> variants = new HashMap<String, ExperimentValue>();
        Map<String, ExperimentValue> codeBlocks = new HashMap<String, ExperimentValue>();
        Map<String, Long> attributes = new HashMap<String, Long>();
        Map<Long, ExperimentEntry> reportingExperiments = new HashMap<Long, ExperimentEntry>();
        Set<Long> updatedEvents = new HashSet<Long>();
        new HashSet<Long>();
        List<Rule> rules = new ArrayList<Rule>();

        FilterRegistry filterRegistry = FilterRegistry.create();

        // A null criteria list counts as a match. The result only gates the all-criteria branch of
        // the event groups.
        boolean commitChanges = matchesAll(event.getCriteria(), context);
        /* Process the experiment rules. */
        if (completed.isEmpty()) {
            // Experiment rules are applied only when no completed ids are given.
            SyncManager.applyExperimentRules(event, codeBlocks, attributes, rules,
                    context, environment);
        }
        Set<String> filtersReset = collectKeys(event, completed, context);
        /* Process the event graph. */
        SyncManager.applyFilters(event, pendingEvents, reportingExperiments,
                variants, updatedEvents, attributes, rules, filterRegistry, completed, context,
                appKey, userId, environment);
        /* Check the event groups. */
        for (EventGroup group : event.getGroups()) {
            // A group's rule is added when any of its any-criteria holds, or when all of its
            // all-criteria hold and the event's own criteria matched too.
            if (matchesAny(group.getAnyCriteria(), context) ||
                    (matchesAll(group.getAllCriteria(), context) && commitChanges)) {
                rules.add(group.getRule());
            }
        }
        /* Add the batch's entries that were not reported. */
        for (Map.Entry<Long, ExperimentEntry> entry : pendingEvents.entrySet()) {
            Long eventId = entry.getKey();
            if (!reportingExperiments.containsKey(eventId)) {
                events.add(entry.getValue());
            }
        }
        /* Commit all the changes. */
        clock.update(filterRegistry.build());
        // The clock is updated from the filter registry before the state is published; the
        // published filters are the keys returned by collectKeys.
        publishState(queueItem, variants, codeBlocks, attributes, updatedEvents, filtersReset, rules);
        // The outgoing batch carries the reported experiments and the extended entry list, with
        // -1L as its third value.
        sendBatch(new EventBatch(reportingExperiments, events, -1L));
        Logger.verbose(CLASS_NAME, STRINGS[6] + filtersReset);
        Logger.info(CLASS_NAME, STRINGS[7]);
    }

    /**
     * A criterion that evaluates to null counts as not satisfied. An empty list returns false.
     */
    private static boolean matchesAny(final List<Criterion> criteria, EvaluationContext context) {
        for (Criterion criterion : criteria) {
            Boolean satisfied = criterion.evaluate(context);
            if (satisfied != null && satisfied) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty list returns true; the first criterion that is false or null returns false.
     * For example, results [true, null] give false.
     */
    private static boolean matchesAll(final List<Criterion> criteria, EvaluationContext context) {
        if (criteria == null) {
            return true;
        } else {
            for (Criterion criterion : criteria) {
                Boolean satisfied = criterion.evaluate(context);
                if (satisfied == null || !satisfied) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Wires the key filter and timestamp holder both into the visitor's fields and into the
     * delegate, then returns the keys gathered while the event accepts the delegate.
     */
    private static Set<String> collectKeys(UpdateEvent updateEvent,
                                           Set<Long> completed, EvaluationContext context) {
        FilteringVisitor visitor = new FilteringVisitor();
        KeyFilter keyFilter = new KeyFilter(completed);
        visitor.keyFilter = keyFilter;
        TimestampHolder timestampHolder = new TimestampHolder(context);
        visitor.timestampHolder = timestampHolder;
        EventVisitor delegate = new EventVisitor(visitor);
        delegate.add(keyFilter);
        delegate.add(timestampHolder);
        updateEvent.accept(delegate);
        return visitor.keys;
    }

    private static void applyFilters(UpdateEvent updateEvent, Map<Long, ExperimentEntry> pendingEvents,
                                     Map<Long, ExperimentEntry> reportingExperiments,
                                     Map<String, ExperimentValue> variants, Set<Long> updatedEvents,
                                     Map<String, Long> attributes, final List<Rule> rules,
                                     FilterRegistry filterRegistry, Set<Long> completed, EvaluationContext context,
                                     String appKey, String userId, Environment environment) {
        // The visitors refer to one another, and rangeEvaluator points back at the filter
        // evaluator, so every field link below has to be set before updateEvent.accept runs. The
        // results come back only through the maps, sets, rules list and filter registry passed in.
        ExperimentVisitor experiments = new ExperimentVisitor(pendingEvents, reportingExperiments,
                updatedEvents, variants, attributes, rules,
                environment);
        PassThroughVisitor passThrough = new PassThroughVisitor(null);
        ActiveStateVisitor activeFilter = new ActiveStateVisitor(filterRegistry);
        ChainedVisitor chained = new ChainedVisitor(passThrough,
                new ChainedVisitor(experiments, activeFilter));
        TimestampHolder timestampHolder = new TimestampHolder(context);
        RangeConditionEvaluator rangeEvaluator = new RangeConditionEvaluator();
        CompositeConditionEvaluator composite = new CompositeConditionEvaluator();
        KeyFilter keyFilter = new KeyFilter(completed);
        PassThroughEvaluator endCondition = new PassThroughEvaluator();
        FilterEvaluator visitor = new FilterEvaluator(appKey, userId, chained);
        visitor.add(timestampHolder);
        visitor.add(keyFilter);
        visitor.add(rangeEvaluator);
        visitor.add(composite);
        visitor.add(endCondition);
        composite.rangeEvaluator = rangeEvaluator;
        composite.timestampHolder = timestampHolder;
        composite.keyFilter = keyFilter;
        rangeEvaluator.filterEvaluator = visitor;
        passThrough.timestampHolder = timestampHolder;
        passThrough.keyFilter = keyFilter;
        passThrough.composite = composite;
        activeFilter.composite = composite;
        experiments.endCondition = endCondition;
        experiments.composite = composite;
        updateEvent.accept(visitor);
    }

    private static void applyExperimentRules(UpdateEvent updateEvent, Map<String, ExperimentValue> codeBlocks,
                                             Map<String, Long> attributes, final List<Rule> rules,
                                             EvaluationContext context, Environment environment) {
        // The end condition and timestamp holder go both on the visitor and in the evaluator
        // chain; add returns the evaluator, so the calls chain.
        RuleVisitor visitor = new RuleVisitor(codeBlocks, attributes, rules, environment);
        PassThroughEvaluator endCondition = new PassThroughEvaluator();
        visitor.endCondition = endCondition;
        TimestampHolder timestampHolder = new TimestampHolder(context);
        visitor.timestampHolder = timestampHolder;
        RuleEvaluator evaluator = new RuleEvaluator(visitor);
        updateEvent.accept(evaluator.add(timestampHolder).add(endCondition));
    }

    private static boolean needsReplace(QueueItem currentEvent, QueueItem newEvent) {
        // Returns true if the queue is empty, the new event has a higher priority, the head is not
        // an update event, or the user id or context key differs; each check stops the new item
        // from joining the queue behind the head.
        return (currentEvent == null ||
                (newEvent.getEvent().getPriority() > currentEvent.getEvent().getPriority()) ||
                !(currentEvent.getEvent() instanceof UpdateEvent) || !newEvent.getUserId().equals(currentEvent.getUserId()) ||
                !newEvent.getContextKey().equals(currentEvent.getContextKey()));
    }

    /**
     * Adds the observer to the list; the same observer can be added more than once.
     */
    public synchronized void setCallbacks(Observer observer) {
        observers.add(observer);
    }

    private synchronized void sendBatch(EventBatch batch) {
        // The results runnable is posted to the scheduler's default dispatch; the bridge is then
        // told with the current hash and no arguments.
        environment.getScheduler().post(Dispatch.DEFAULT, new ResultsPostRunnable(this, batch));
        if (bridge != null) bridge.invoke(STRINGS[4], computeHash(), new Object[0]);
    }

    private synchronized void scheduleSync() {
        environment.getScheduler().post(Dispatch.DEFAULT, new SyncTask(this));
    }

    /**
     * Returns true while a queue other than the default queue is current.
     */
    final synchronized boolean isUsingDefault() {
        return currentQueue != defaultQueue;
    }

    public synchronized QueueItem getCurrentItem() {
        return currentQueue.peek();
    }

    public synchronized Set<Long> getSelectedIds() {
        if (syncedState != null) {
            return syncedState.getEventIds();
        }
        // With no synced state, an empty set is returned, never null.
        return Collections.emptySet();
    }

    public synchronized SyncedState getState() {
        return syncedState;
    }

    boolean getResult() {
        return isUsingDefault();
    }

    void flush() {
        // Posts a SyncTask to the scheduler's default dispatch instead of syncing on the calling
        // thread.
        scheduleSync();
    }

    void flushDeferred() {
        // Goes through the threshold logic, so a flush may do nothing, flush the current queue or
        // revert to the default queue, depending on the counter.
        checkSyncThreshold();
    }
}
