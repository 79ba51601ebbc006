/*
 * Callbacks for a shown variant's id and for each tracked event's name, kind and arguments.
 */
package com.apptimize;

import java.util.Map;

/**
 * Told when a variant is shown and when an event is tracked.
 */
interface ExperimentObserver {
    void onActivated(long variantId);

    void onEvent(String name, EventType type, Map<String, Object> arguments);
}
