/*
 * add collects keys into a set, so duplicates are dropped; build returns a read-only copy, so
 * later adds leave sets already built unchanged.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Gathers the keys of the active experiments. */
class FilterRegistry implements Sink {
    private final Set<String> keys = new HashSet<String>();

    static FilterRegistry create() {
        return new FilterRegistry();
    }

    @Override
    public void add(String key) {
        keys.add(key);
    }

    Set<String> build() {
        return Collections.unmodifiableSet(new HashSet<String>(keys));
    }
}
