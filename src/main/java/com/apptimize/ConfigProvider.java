package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * The current config's settings and tag sets; tells its listeners when they change.
 */
class ConfigProvider extends UpdateProcessor implements ConfigSource {
    private final List<ConfigListener> listeners = new CopyOnWriteArrayList<ConfigListener>();
    private volatile EvaluationContext.Config config;
    private volatile Map<String, Set<String>> tags;

    ConfigProvider(Provider<Contexts> contexts, ExecutorService executor, EvaluationContext.Config config,
                   Map<String, Set<String>> tags) {
        super(contexts, executor);
        this.config = config;
        this.tags = tags;
    }

    void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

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

    void setConfig(EvaluationContext.Config config, Map<String, Set<String>> tags) {
        this.config = config;
        this.tags = tags;
        for (ConfigListener listener : listeners) {
            listener.onConfigChanged();
        }
    }
}
