/*
 * Holds the inputs a targeting rule is checked against and builds changed variants without
 * touching the original. Each with* method goes through copy, which carries config, priority and
 * values across and shares every map by reference, so only the flags map or the one changed field
 * differs between copies. getValueStore flattens the three attribute sources into a fresh store on
 * every call.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What targeting rules are evaluated against: the user's attributes, the feature flags, the tag sets,
 * the time and the config's URL templates. The with* methods return a changed copy.
 */
class EvaluationContext {
    private final ValueStore customStore;
    private final Map<String, Object> attributes;
    private final Map<String, Object> customAttributes;
    private final Map<String, Boolean> flags;
    private final List<Map<String, Object>> variants;
    private final Map<String, Set<String>> tags;
    private final long now;
    private final int version;
    /**
     * Starts with an empty template map, so getConfig never returns null before withConfig is
     * called.
     */
    private Config config = new Config(Collections.<String, Object>emptyMap());
    private int priority;
    private Map<String, Object> values;

    EvaluationContext(ValueStore customStore, Map<String, Object> attributes, Map<String, Object> customAttributes,
                      Map<String, Boolean> flags, List<Map<String, Object>> variants, Map<String, Set<String>> tags,
                      long now, int version) {
        this.customStore = customStore;
        this.attributes = attributes;
        this.customAttributes = customAttributes;
        this.flags = flags;
        this.variants = variants;
        this.tags = tags;
        this.now = now;
        this.version = version;
    }

    /**
     * Shares every map with this context except flags, so a change made to a shared map through
     * one copy shows in all of them.
     */
    private EvaluationContext copy(Map<String, Boolean> flags) {
        EvaluationContext copy = new EvaluationContext(customStore, attributes, customAttributes, flags, variants, tags,
                now, version);
        copy.config = config;
        copy.priority = priority;
        copy.values = values;
        return copy;
    }

    /** The flags stored by configuration updates, over the context's own flags. */
    EvaluationContext withStorage(Map<String, Boolean> stored) {
        // The flags are copied first so the context's own map is never changed, and stored entries
        // win on a clash: flags {a=true} with stored {a=false, b=true} give {a=false, b=true}.
        Map<String, Boolean> merged = new HashMap<String, Boolean>(flags);
        merged.putAll(stored);
        return copy(merged);
    }

    EvaluationContext withConfig(Config config) {
        EvaluationContext copy = copy(flags);
        copy.config = config;
        return copy;
    }

    EvaluationContext withPriority(int priority) {
        EvaluationContext copy = copy(flags);
        copy.priority = priority;
        return copy;
    }

    /** The SDK's own attributes (app, device and library facts). */
    Map<String, Object> getAttributes() {
        return attributes;
    }

    /** Every attribute a rule can name: the SDK's, the custom ones and the app's value store. */
    ValueStore getValueStore() {
        // Later puts override earlier ones, so a key in the value store beats a custom attribute,
        // which beats an SDK attribute; a null custom store leaves just the first two.
        Map<String, Object> all = new HashMap<String, Object>(attributes);
        all.putAll(customAttributes);
        if (customStore != null) {
            all.putAll(customStore.getValues());
        }
        return new ValueStore(all);
    }

    Map<String, Boolean> getFlags() {
        return flags;
    }

    Map<String, Set<String>> getTags() {
        return tags;
    }

    /** The number that URL-derived attribute requests carry: the version of the evaluated state. */
    int getUserId() {
        return version;
    }

    Config getConfig() {
        return config;
    }

    /** Values loaded for URL-derived attributes, by URL; null until loaded. */
    Map<String, Object> getValues() {
        return values;
    }

    /** The settings of the current config that rules read. */
    static class Config {
        private final Map<String, Object> urlTemplates;

        Config(Map<String, Object> urlTemplates) {
            this.urlTemplates = urlTemplates;
        }

        Map<String, Object> getUrlTemplates() {
            return urlTemplates;
        }
    }
}
