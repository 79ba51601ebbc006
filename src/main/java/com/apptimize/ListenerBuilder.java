/*
 * register and bind both put a method under its name, a later call replacing an earlier one, and
 * return the builder for chaining. The JsBridge build hands over this builder's own map, so
 * methods registered after building still reach that bridge.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects a component's methods by name and builds the bridge that calls them in its other copies.
 */
class ListenerBuilder {
    final Object target;
    final Map<String, Method> methods = new HashMap<String, Method>();

    ListenerBuilder(Object target) {
        this.target = target;
    }

    ListenerBuilder register(String name, Method method) {
        methods.put(name, method);
        return this;
    }

    ListenerBuilder bind(String name, Method method) {
        return register(name, method);
    }

    JsBridge build(ApptimizeOptions options) {
        return new JsBridge(target, methods);
    }

    EventReporter build(Environment.Scheduler executor) {
        return new EventReporter(target, methods);
    }
}
