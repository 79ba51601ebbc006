/*
 * Callback base for hooked methods: each call arrives with its method, receiver and arguments.
 */
package com.apptimize;

import java.lang.reflect.Method;

/** Hears calls of a hooked method (see MethodHooks). */
public abstract class MethodListener {
    public abstract void onMethodCalled(Method method, Object receiver, Object[] args);
}
