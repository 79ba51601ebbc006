/*
 * Works out which URL-derived values an update's criteria will read, and keeps the values already
 * loaded in a concurrent map keyed by URL. collectKeys walks the event's own criteria and then
 * each group's any and all criteria, and merges the names that each criterion resolves against the
 * evaluation context. retainLoaded then trims the map to that set. The TaskDispatcher gets this
 * instance, so it shares the map, the context provider and the executor, and it is the piece the
 * listener chain sees through getListener.
 */
package com.apptimize;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * Loads, before an update is evaluated, the URL-derived values its criteria need; its
 * TaskDispatcher is the step of SyncManager's listener chain that waits for them.
 */
class UpdateProcessor {
    static final String className = UpdateProcessor.class.getSimpleName();

    /**
     * This map is shared with the TaskDispatcher through this instance. Being a ConcurrentHashMap,
     * it rejects null keys and null values.
     */
    final Map<String, String> loadedValues = new ConcurrentHashMap<String, String>();
    final Provider<Contexts> contexts;
    final ExecutorService executor;
    /**
     * Field initializers run before the constructor body, so contexts and executor are still null
     * while TaskDispatcher is being built. It must read them later, not in its own constructor.
     */
    private final TaskDispatcher listener = new TaskDispatcher(this);

    UpdateProcessor(Provider<Contexts> contexts, ExecutorService executor) {
        this.contexts = contexts;
        this.executor = executor;
    }

    Listener getListener() {
        return listener;
    }

    /** The URLs whose values the update's criteria read. */
    static Set<String> collectKeys(UpdateEvent event, EvaluationContext context) throws ConfigException {
        // A set, so a URL named by several criteria or groups appears once.
        Set<String> keys = new HashSet<String>();
        try {
            addKeys(keys, event.getCriteria(), context);
            for (EventGroup group : event.getGroups()) {
                addKeys(keys, group.getAnyCriteria(), context);
                addKeys(keys, group.getAllCriteria(), context);
            }
        } catch (IOException e) {
            // Only the message text is carried into the ConfigException.
            throw new ConfigException(e.getMessage());
        }
        return keys;
    }

    private static void addKeys(Set<String> keys, List<Criterion> criteria, EvaluationContext context)
            throws IOException {
        // A null list, for example a group with no any-criteria, adds nothing.
        if (criteria != null) {
            for (Criterion criterion : criteria) {
                keys.addAll(criterion.resolveNames(context));
            }
        }
    }

    /** Forgets the values no longer asked for. */
    void retainLoaded(Set<String> keys) {
        // retainAll on the key-set view removes the entries from the map itself. An empty set
        // clears every loaded value.
        loadedValues.keySet().retainAll(keys);
    }

    /** Finds the evaluation context an event was made for. */
    interface Contexts {
        EvaluationContext lookup(String contextKey);
    }
}
