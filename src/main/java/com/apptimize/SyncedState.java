/*
 * Holds the outcome of evaluating one configuration in final fields: the queued item, current and
 * initialized values by key, variant ids by key, event ids, filters and rule summaries. The
 * collections are kept as given, not copied, and the getters return those same objects, so a
 * change made through any getter is seen by everyone holding this state.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The outcome of evaluating a queued configuration: values, variants and rules.
 */
class SyncedState {
    private final QueueItem item;
    private final Map<String, ExperimentValue> values;
    private final Map<String, ExperimentValue> initializedValues;
    private final Map<String, Long> variantIds;
    private final Set<Long> eventIds;
    private final Set<String> filters;
    private final List<Rule> summaries;

    SyncedState(QueueItem item, Map<String, ExperimentValue> values, Map<String, ExperimentValue> initializedValues,
                Map<String, Long> variantIds, Set<Long> eventIds, Set<String> filters, List<Rule> summaries) {
        this.item = item;
        this.values = values;
        this.initializedValues = initializedValues;
        this.variantIds = variantIds;
        this.eventIds = eventIds;
        this.filters = filters;
        this.summaries = summaries;
    }

    QueueItem getItem() {
        return item;
    }

    Map<String, ExperimentValue> getValues() {
        return values;
    }

    Map<String, ExperimentValue> getInitializedValues() {
        return initializedValues;
    }

    Map<String, Long> getVariantIds() {
        return variantIds;
    }

    Set<Long> getEventIds() {
        return eventIds;
    }

    Set<String> getFilters() {
        return filters;
    }

    List<Rule> getSummaries() {
        return summaries;
    }
}
