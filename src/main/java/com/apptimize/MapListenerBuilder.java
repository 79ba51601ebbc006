/*
 * Collects methods by name, a later registration replacing an earlier one, and builds a
 * KeyValueStore over this same map, so methods registered afterward also reach that store.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Like ListenerBuilder, for components whose calls carry no state hash.
 */
class MapListenerBuilder {
    final Object target;
    final Map<String, Method> methods = new HashMap<String, Method>();

    MapListenerBuilder(Object target) {
        this.target = target;
    }

    MapListenerBuilder register(String name, Method method) {
        methods.put(name, method);
        return this;
    }

    MapListenerBuilder bind(String name, Method method) {
        return register(name, method);
    }

    KeyValueStore build(Object settings) {
        return new KeyValueStore(target, methods);
    }
}
