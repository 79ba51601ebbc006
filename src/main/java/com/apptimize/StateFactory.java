/*
 * Turns a stored state string into a SyncedState whose maps, sets and rule list all start empty
 * and mutable. If QueueItem.fromState returns null, create returns null too, so callers must check
 * the result.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Builds the synced state of a stored client state (no values evaluated yet).
 */
class StateFactory {
    static SyncedState create(String state, Environment environment) {
        QueueItem item = QueueItem.fromState(state, environment);
        return item == null ? null : new SyncedState(item,
                new HashMap<String, ExperimentValue>(), new HashMap<String, ExperimentValue>(),
                new HashMap<String, Long>(), new HashSet<Long>(), new HashSet<String>(), new ArrayList<Rule>());
    }
}
