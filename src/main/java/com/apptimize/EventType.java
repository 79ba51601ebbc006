/*
 * Lists the custom event kinds and derives each one's lowercase key and metric prefix, e.g.
 * KEYED_DETAILED gives keyed_detailed and keyed_detailed:.
 */
package com.apptimize;

import java.util.Locale;

/**
 * The kinds of custom events that the app can track.
 */
public enum EventType {
    METRIC,
    EXCLUDED,
    EXCLUDED_DETAILED,
    KEYED,
    KEYED_DETAILED;

    String getKey() {
        // Locale.ROOT makes the lowercasing the same under every device locale.
        return name().toLowerCase(Locale.ROOT);
    }

    /** Prefix of the metric name under which an event of this kind is counted. */
    String getV3Prefix() {
        return getKey() + ":";
    }
}
