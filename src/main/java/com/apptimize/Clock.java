/*
 * Supplies wall-clock milliseconds and holds the last set of active experiment keys.
 */
package com.apptimize;

import java.util.Collections;
import java.util.Set;

/**
 * The device clock that the SDK reads its times from.
 */
class Clock {
    /**
     * Volatile, so a set made on one thread is seen by readers on another; it starts empty.
     */
    private volatile Set<String> activeKeys = Collections.emptySet();

    /** Takes the keys of the experiments active after the last evaluation. */
    void update(Set<String> activeKeys) {
        this.activeKeys = activeKeys;
    }

    long now() {
        return System.currentTimeMillis();
    }
}
