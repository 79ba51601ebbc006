/*
 * Holds the current experiment results as an EventBatch with a version number, and changes them in
 * response to sync, deletion, activation, metric and session calls. Most changes swap in a new
 * EventBatch with a higher version, then pass a hash of the batch's JSON form to the reporter. The
 * constructor registers router listeners and reflective reporter and storage bindings, then starts
 * the router. Every state method is synchronized on the instance. Several of them also require the
 * executor thread, and after shutDown the mutators return without changing anything.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ExperimentManager implements SyncListener {
    static final String tag;
    private Environment environment;
    private final EventRouter eventRouter;
    private EventReporter reporter;
    private KeyValueStore storage;
    /**
     * Set by shutDown and checked first by the mutators, so results stop changing once shutdown
     * begins.
     */
    private volatile boolean stopped = false;
    /**
     * A version bump replaces the batch object. setValue, addValue and deleteResult also change
     * the entries it holds in place.
     */
    EventBatch results = new EventBatch();
    /**
     * Version of the last batch that markSynced accepted. The value -1 means none yet, and
     * markSynced rejects negative versions, so the first real batch always passes.
     */
    long resultsVersion = -1L;
    private static final String[] strings;

    static {
        // Decodes the obfuscated string table.
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        char[] key = {26, 65, 84, 69, 54};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            while (i < chars.length) {
                chars[i] ^= key[i % 5];
                i++;
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
        tag = ExperimentManager.class.getSimpleName();
    }

    /**
     * Two RESULTS_EVENT listeners and one SHUTDOWN_EVENT listener are added before start() runs at
     * the end. If a reflective lookup fails, it is logged as critical and reporter or storage
     * stays null, and every use below checks for that.
     */
    public ExperimentManager(ApptimizeConfig config, Environment environment) {
        this.environment = environment;
        this.eventRouter = new EventRouter(this, config, environment);
        this.eventRouter.addListener(EventRouter.RESULTS_EVENT, new ResultsListener(this, environment));
        this.eventRouter.addListener(EventRouter.SHUTDOWN_EVENT, new ShutdownListener(this));
        this.eventRouter.addListener(EventRouter.RESULTS_EVENT, new RefreshListener(this, environment));

        try {
            // Binds names from the string table to methods of this class, and hands the
            // environment's executor to build.
            this.reporter = new ListenerBuilder(this).bind(strings[16], ExperimentManager.class.getDeclaredMethod("", long.class))
                    .bind(strings[19], ExperimentManager.class.getDeclaredMethod("", String.class, double.class))
                    .bind(strings[18], ExperimentManager.class.getDeclaredMethod("", String.class, double.class)).build(environment.getExecutor());
            this.storage = new MapListenerBuilder(this).bind(strings[17], ExperimentManager.class.getDeclaredMethod("", Map.class)).build(environment.getExecutor());
        } catch (NoSuchMethodException e) {
            Logger.critical(tag, strings[20], e);
        }

        this.start();
    }

    @Override
    public long computeHash() {
        try {
            return DataUtils.hash(JsonUtils.jsonObjectToMap(this.results.toJson()));
        } catch (JSONException e) {
            Logger.error(tag, strings[0], e);
            this.environment.getErrorReporter().report(ErrorCode.JSON_ERROR, e);
            return 0L;
        }
    }

    @Override
    public void start() {
        this.eventRouter.start();
    }

    @Override
    public void stop() {
        this.environment.getExecutor().checkThread();
        this.eventRouter.notifyChanged();
    }

    @Override
    public void sendSnapshot() {
        this.environment.getExecutor().checkThread();
        if (this.reporter != null) this.reporter.reportSnapshot(this.computeHash());
    }

    public synchronized void shutDown() {
        // Sets stopped before shutting the router down, so mutators that run later return early.
        this.stopped = true;
        this.eventRouter.shutdown();
    }

    protected synchronized EventBatch currentBatch() {
        return this.results;
    }

    protected synchronized long getLastSyncTime() {
        return this.resultsVersion;
    }

    protected synchronized void markSynced(EventBatch newResults) {
        // When Flags.shortCircuit is set, each loop below stops after its first element.
        boolean shortCircuit = Flags.shortCircuit;
        if (this.stopped) {
            return;
        }
        this.environment.getExecutor().checkThread();
        // Only a strictly newer version is accepted. A negative version throws, an older one warns
        // and an equal one logs info, and none of these change anything. Example: with
        // resultsVersion 4, batch 5 is taken and resultsVersion becomes 5, and a second batch 5 is
        // ignored.
        if (newResults.getVersion() < 0L) {
            throw new IllegalStateException(strings[13]);
        }
        if (newResults.getVersion() < this.resultsVersion) {
            Logger.warn(tag, strings[15]);
            return;
        }
        if (newResults.getVersion() == this.resultsVersion) {
            Logger.info(tag, strings[14]);
            return;
        }
        this.resultsVersion = newResults.getVersion();
        // Only the ids of the new batch are used here: current entries with one of those ids are
        // left out of kept, and the new entries are not merged in.
        HashSet seenIds = new HashSet();
        for (ExperimentEntry entry : newResults.getEntries()) {
            seenIds.add(entry.experiment.getId());
            if (shortCircuit) {
                break;
            }
        }

        boolean replaced = false;
        List kept = new ArrayList();
        for (ExperimentEntry entry : this.results.getEntries()) {
            if (!seenIds.contains(entry.experiment.getId())) {
                kept.add(entry);
            } else {
                replaced = true;
                if (shortCircuit) {
                    kept.add(entry);
                }
            }
            if (shortCircuit) {
                break;
            }
        }

        // If the versions differ, say current 7 and new 5, results becomes the kept entries at
        // version 8. If they are equal, say both 5, and kept differs from the current list, the
        // version becomes 6, or stays 5 when kept is empty. The entry map is carried over
        // unchanged either way.
        if (replaced) {
            boolean sameVersion = this.results.getVersion() == newResults.getVersion();
            if (!sameVersion) {
                this.results = new EventBatch(this.results.getEntryMap(), kept, this.results.getVersion() + 1L);
            }
            // Only reconciled when the versions matched (or the flag forces it).
            if ((sameVersion || shortCircuit) && !kept.equals(this.results.getEntries())) {
                long version = this.results.getVersion();
                if (!kept.isEmpty()) {
                    version += 1L;
                }
                this.results = new EventBatch(this.results.getEntryMap(), kept, version);
            }
        }
        // Reported for every accepted batch, whether or not any entries were dropped.
        if (this.reporter != null) this.reporter.reportResults(this.computeHash());
    }

    protected synchronized void deleteResult(long id) {
        // Traced before the stopped check, so calls made after shutdown are still logged.
        DebugLog.trace(strings[3], Long.valueOf(id));
        if (this.stopped) {
            return;
        }
        // An id not in the entry map is a no-op. A known entry is marked deleted in place, then
        // the version is bumped and a change is reported with the id.
        ExperimentEntry entry = this.results.getEntryMap().get(Long.valueOf(id));
        DebugLog.check(strings[1], entry);
        if (entry == null) {
            return;
        }
        entry.markDeleted();
        this.bumpVersion();
        if (this.reporter != null) this.reporter.reportChange(strings[2], this.computeHash(), Long.valueOf(id));
    }

    // A variant was shown: its entry's results change, so they go with the next upload.
    protected synchronized void markActivated(long id) {
        // Only the version moves here. Unlike the other mutators, nothing is reported.
        if (this.stopped || !this.results.getEntryMap().containsKey(Long.valueOf(id))) {
            return;
        }
        this.bumpVersion();
    }

    protected synchronized void setValue(String name, double value) {
        boolean shortCircuit = Flags.shortCircuit;
        if (this.stopped) {
            return;
        }
        // Writes the same metric on every entry in the map, then bumps the version and reports
        // once per call. With no entries, the version still rises.
        for (ExperimentEntry entry : this.results.getEntryMap().values()) {
            Logger.verbose(tag, strings[7] + entry.experiment.getName() + strings[9]);
            entry.metrics.setValue(name, value);
            if (shortCircuit) {
                break;
            }
        }
        this.bumpVersion();
        if (this.reporter != null) this.reporter.reportChange(strings[8], this.computeHash(), name, Double.valueOf(value));
    }

    protected synchronized void addValue(String name, double value) {
        boolean shortCircuit = Flags.shortCircuit;
        if (this.stopped) {
            return;
        }
        // Same shape as setValue, but goes through metrics.addValue, with one bump and one report
        // per call.
        for (ExperimentEntry entry : this.results.getEntryMap().values()) {
            Logger.verbose(tag, strings[6] + entry.experiment.getName() + strings[4]);
            entry.metrics.addValue(name, value);
            if (shortCircuit) {
                break;
            }
        }
        this.bumpVersion();
        if (this.reporter != null) this.reporter.reportChange(strings[5], this.computeHash(), name, Double.valueOf(value));
    }

    private synchronized void bumpVersion() {
        // Keeps the same map and list objects and raises the version by exactly one. Callers
        // already hold the lock, and the synchronized modifier reenters it.
        this.results = new EventBatch(this.results.getEntryMap(), this.results.getEntries(), this.results.getVersion() + 1L);
    }

    protected synchronized void startSession(Map<Long, ExperimentEntry> entryMap, List<ExperimentEntry> entries) {
        // A null argument falls back to the matching part of the current results.
        if (entryMap == null) {
            entryMap = this.results.getEntryMap();
        }
        if (entries == null) {
            entries = this.results.getEntries();
        }

        // Off the executor thread, the batch is turned into a plain map with version -1 and passed
        // to handleRemoteResults, which stores it rather than installing it. On the thread, it is
        // installed at the current version plus one.
        if (!this.environment.getExecutor().isCurrentThread()) {
            try {
                this.handleRemoteResults(JsonUtils.jsonObjectToMap(new EventBatch(entryMap, entries, -1L).toJson()));
            } catch (JSONException e) {
                Logger.info(tag, strings[12]);
                this.environment.getErrorReporter().report(ErrorCode.JSON_ERROR, e);
            }
            return;
        }

        long version = this.results.getVersion() + 1L;
        this.results = new EventBatch(entryMap, entries, version);
        if (this.environment.getExecutor().isCurrentThread()) {
            this.eventRouter.notifyChanged();
        }
    }

    private synchronized void handleRemoteResults(Map<Object, Object> map) {
        // On the executor thread, the map is parsed back and installed through startSession, which
        // is on the same thread and so does not call back here. Off the thread, or after a parse
        // failure with shortCircuit set, the raw map goes to storage. A parse failure without the
        // flag reports JSON_ERROR and drops the map.
        if (this.environment.getExecutor().isCurrentThread()) {
            try {
                EventBatch parsed = EventBatch.fromJson(JsonUtils.mapToJson(map), this.environment);
                this.startSession(parsed.getEntryMap(), parsed.getEntries());
                return;
            } catch (JSONException e) {
                Logger.info(tag, strings[11]);
                this.environment.getErrorReporter().report(ErrorCode.JSON_ERROR, e);
                if (!Flags.shortCircuit) {
                    return;
                }
            }
        }

        if (this.storage != null) this.storage.put(strings[10], map);
    }
}
