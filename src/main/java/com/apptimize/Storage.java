/*
 * A flags map guarded by this object's monitor. update merges in new values, overwriting matching
 * keys and keeping all others. getValues and getFlags both return a new copy, so callers cannot
 * change the stored map.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * The feature flags that configuration events set.
 */
class Storage {
    private final Map<String, Boolean> flags = new HashMap<String, Boolean>();

    synchronized void update(Map<String, Boolean> values, EvaluationContext context) {
        flags.putAll(values);
    }

    synchronized Map<String, Boolean> getValues() {
        return new HashMap<String, Boolean>(flags);
    }

    Map<String, Boolean> getFlags() {
        return getValues();
    }
}
