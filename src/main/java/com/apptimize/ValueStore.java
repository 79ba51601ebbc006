/*
 * Wraps the caller's map without copying it, so later changes to that map show through, and
 * getValues returns the same map.
 */
package com.apptimize;

import java.util.Map;

/** Named attribute values that rules look up. */
public class ValueStore {
    private final Map<String, Object> values;

    public ValueStore(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * containsKey is true for a name mapped to null, while getValue returns null both for that
     * case and for an absent name.
     */
    public boolean hasValue(String name) {
        return values.containsKey(name);
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
