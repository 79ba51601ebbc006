/*
 * dispatch wraps its one argument in an array and sends it with the target's hash, or 0 when the
 * target is not a SyncListener; put is dispatch with a map.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * EventSink's and ExperimentManager's bridge: a named call runs the method registered under that name on the
 * component's other copies.
 */
class KeyValueStore extends JsBridge {

    KeyValueStore(Object target, Map<String, Method> methods) {
        super(target, methods);
    }

    void dispatch(String name, Object arg) {
        long hash = target instanceof SyncListener ? ((SyncListener) target).computeHash() : 0L;
        invoke(name, hash, new Object[]{arg});
    }

    void put(String name, Map map) {
        dispatch(name, map);
    }
}
