/*
 * Wraps JsBridge with the target and method table it is given. reportChange passes the name, hash
 * and arguments straight to invoke, while the two hash-only reports write a DebugLog trace under
 * this class's tag.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * ExperimentManager's bridge: named changes go to the other copies; hashes are only announced.
 */
class EventReporter extends JsBridge {
    private static final String TAG = EventReporter.class.getSimpleName();

    EventReporter(Object target, Map<String, Method> methods) {
        super(target, methods);
    }

    void reportChange(String name, long hash, Object... args) {
        invoke(name, hash, args);
    }

    void reportSnapshot(long hash) {
        DebugLog.trace(TAG, hash);
    }

    void reportResults(long hash) {
        DebugLog.trace(TAG, hash);
    }
}
