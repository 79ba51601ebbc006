/*
 * Holds settings and tag sets given at construction and never replaced. The provider returns
 * itself as the current ConfigSource, so every caller of current reads the same values. Beyond its
 * UpdateProcessor base, it only keeps the EventSink handed in through addListener.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * The config's settings and tag sets, fixed when the provider is made.
 */
class ConfigProvider extends UpdateProcessor implements ConfigSource {
    private final EvaluationContext.Config config;
    /**
     * Kept as the map passed in; nothing here copies it or changes it.
     */
    private final Map<String, Set<String>> tags;
    /** The sink whose state an update is evaluated against; set by the sink's addListener. */
    EventSink sink;

    ConfigProvider(Provider<Contexts> contexts, ExecutorService executor, EvaluationContext.Config config,
                   Map<String, Set<String>> tags) {
        super(contexts, executor);
        this.config = config;
        this.tags = tags;
    }

    /** The settings never change once made, so there is no change to tell a listener of; it brings the sink. */
    void addListener(ConfigListener listener) {
        // A later listener replaces the sink of an earlier one; only the last one is kept.
        sink = listener.sink;
    }

    /**
     * Always this provider, because its settings never change.
     */
    ConfigSource current() {
        return this;
    }

    @Override
    public EvaluationContext.Config getConfig() {
        return config;
    }

    Map<String, Set<String>> getTags() {
        return tags;
    }
}
