/*
 * Keeps user attributes in an EnumMap of categories, each one a HashMap, with every method
 * synchronized on the store. apply merges changes in and reports whether any value really changed;
 * the readers return fresh copies, so callers cannot alter the stored maps. getAttributes merges
 * the non-custom categories, getBySource filters that merge, and getByType or getCustomAttributes
 * copy a single category.
 */
package com.apptimize;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The user attributes, kept per category.
 */
class AttributeStore {
    private final Map<UserIdentity, Map<String, Object>> categories =
            new EnumMap<UserIdentity, Map<String, Object>>(UserIdentity.class);

    /**
     * Puts the given attributes into the category; a null value removes the attribute.
     *
     * @return true when anything changed
     */
    synchronized boolean apply(UserIdentity category, Map<String, Object> attributes) {
        // Null or empty input reports false and creates no category.
        if (attributes == null || attributes.isEmpty()) {
            return false;
        }
        Map<String, Object> current = categories.get(category);
        if (current == null) {
            // A category is created on its first write; one whose attributes are all removed stays
            // behind as an empty map.
            current = new HashMap<String, Object>();
            categories.put(category, current);
        }
        boolean changed = false;
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            // The returned old value is compared with the new one. Putting "gold" over "gold", or
            // removing an absent key, counts as no change; putting "gold" over "silver" sets
            // changed.
            Object old = entry.getValue() == null ? current.remove(entry.getKey())
                    : current.put(entry.getKey(), entry.getValue());
            if (!CommonUtils.equalsNullSafe(old, entry.getValue())) {
                changed = true;
            }
        }
        return changed;
    }

    synchronized Object get(UserIdentity category, String key) {
        Map<String, Object> current = categories.get(category);
        return current == null ? null : current.get(key);
    }

    /**
     * Drops the whole category; afterwards get returns null and getByType returns an empty map.
     */
    synchronized void reset(UserIdentity category) {
        categories.remove(category);
    }

    /** A copy of every category, by name. */
    synchronized Map<String, Object> snapshot() {
        Map<String, Object> copy = new HashMap<String, Object>();
        for (Map.Entry<UserIdentity, Map<String, Object>> entry : categories.entrySet()) {
            copy.put(entry.getKey().name(), new HashMap<String, Object>(entry.getValue()));
        }
        return copy;
    }

    /** The attributes of every category but the custom ones, merged. */
    synchronized Map<String, Object> getAttributes() {
        Map<String, Object> merged = new HashMap<String, Object>();
        for (Map.Entry<UserIdentity, Map<String, Object>> entry : categories.entrySet()) {
            if (entry.getKey() != UserIdentity.CUSTOM) {
                // Categories are merged in UserIdentity declaration order, the EnumMap's order, so
                // a key found in two categories takes the later category's value.
                merged.putAll(entry.getValue());
            }
        }
        return merged;
    }

    synchronized Map<String, Object> getCustomAttributes() {
        return getByType(UserIdentity.CUSTOM);
    }

    synchronized Map<String, Object> getBySource(EntryFilter filter) {
        Map<String, Object> result = new HashMap<String, Object>();
        // Filters only the merged non-custom attributes, so a custom attribute can never match.
        for (Map.Entry<String, Object> entry : getAttributes().entrySet()) {
            if (filter.matches(entry)) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    synchronized Map<String, Object> getByType(UserIdentity category) {
        Map<String, Object> current = categories.get(category);
        // A missing category gives a new empty map, never null.
        return current == null ? new HashMap<String, Object>() : new HashMap<String, Object>(current);
    }
}
