/*
 * Synchronized store of the last saved state, the variant number each id last ran with, and each
 * id's latest activation time from the clock.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last evaluated state and which variants have run, and when they first ran.
 */
class Persistence {
    private SyncedState state;
    private final Map<Long, Integer> runVariants = new HashMap<Long, Integer>();
    private final Map<Long, Long> activationTimes = new HashMap<Long, Long>();
    private final Clock clock;

    Persistence(Clock clock) {
        this.clock = clock;
    }

    synchronized void save(SyncedState state) {
        this.state = state;
    }

    /** @return true when this variant runs for the first time with this variant number */
    synchronized boolean markRun(long id, int variantNumber) {
        // put records the new number before the comparison, so the map always holds the latest
        // variant.
        Integer previous = runVariants.put(id, variantNumber);
        // Example: markRun(7, 2) twice gives true, then false. markRun(7, 3) then gives true again
        // and resets the activation time for 7.
        if (previous != null && previous == variantNumber) {
            return false;
        }
        activationTimes.put(id, clock.now());
        return true;
    }

    synchronized Map<Long, Long> getActivationTimes() {
        // Returns a copy, so callers can read it outside the lock.
        return new HashMap<Long, Long>(activationTimes);
    }

    synchronized boolean getStatus(Long id) {
        return runVariants.containsKey(id);
    }
}
