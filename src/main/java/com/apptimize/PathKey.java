/*
 * Map of named values used both as a rule's path pattern and as one level of a view's key;
 * equality is whole-map equality. matchScore and compare count how many pattern entries a target
 * satisfies and return -1 on the first miss. fromTargets turns a path into a JSON array of
 * objects.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A map of named values: a pattern of a rule, or the key of a node of the view tree. */
public class PathKey {
    final Map<String, Object> values;

    public PathKey(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * How well the target key fits this pattern: -1 when some value differs, otherwise the number
     * of values matched. A name the target key lacks is looked up in the context.
     */
    public int matchScore(PathKey target, MatchContext context) {
        int score = 0;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // The target's own entry wins even when it maps to null; only an absent name falls
            // back to the context.
            Object actual = target.values.containsKey(entry.getKey())
                    ? target.values.get(entry.getKey()) : context.getValue(entry.getKey());
            try {
                if (!JsonUtils.jsonEquals(entry.getValue(), actual)) {
                    return -1;
                }
            } catch (JSONException e) {
                // A comparison that throws counts as a mismatch instead of propagating.
                return -1;
            }
            // Example: pattern {class: Button, id: 5} against a target holding both values equal
            // scores 2. An empty pattern scores 0 for any target.
            score++;
        }
        return score;
    }

    /**
     * How well the other key fits this pattern: -1 when it lacks a value of the pattern or the
     * ordering finds it different, otherwise the number of values matched.
     */
    public int compare(PathKey other, Ordering ordering) {
        int score = 0;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // Unlike matchScore, a missing name fails at once with no context fallback, and values
            // go through Ordering, so 5 and 5.0 match.
            if (!other.values.containsKey(entry.getKey())
                    || ordering.compare(entry.getValue(), other.values.get(entry.getKey())) != 0) {
                return -1;
            }
            score++;
        }
        return score;
    }

    /** The path as JSON: an array of the keys' maps. */
    public static JSONArray fromTargets(List<PathKey> targets) {
        JSONArray path = new JSONArray();
        for (PathKey target : targets) {
            path.put(new JSONObject(target.values));
        }
        return path;
    }

    @Override
    public boolean equals(Object o) {
        // equals and hashCode both depend only on the map, so equal maps give keys that are
        // interchangeable in hash collections.
        return o instanceof PathKey && values.equals(((PathKey) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
