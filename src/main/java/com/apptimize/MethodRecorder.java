/*
 * Static helper that passes a binding's property name and the called setter method to the debug
 * log.
 */
package com.apptimize;

import java.lang.reflect.Method;

/** Debug record of app setter calls on overridden properties. */
final class MethodRecorder {
    private MethodRecorder() {
    }

    static void record(MethodBinding<?, ?, ?> binding, Method method) {
        DebugLog.log(binding.getName(), method);
    }
}
