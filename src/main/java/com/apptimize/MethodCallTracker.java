/*
 * Observed receivers sit in a weak set, so being tracked never keeps a receiver alive and
 * collected ones drop out by themselves.
 */
package com.apptimize;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Follows two hooked methods: an "observed" call marks its receiver, a "change" call on a marked
 * receiver runs the change action.
 */
class MethodCallTracker {
    private final Set<Object> observed = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());
    private final Runnable onChange;

    MethodCallTracker(Runnable onChange) {
        this.onChange = onChange;
    }

    synchronized void handleObservedCall(Object receiver) {
        observed.add(receiver);
    }

    void handleChangeCall(Object receiver) {
        synchronized (this) {
            // The check holds the lock but onChange runs outside it, so a slow or reentrant action
            // can't block observed calls or deadlock on this tracker.
            if (!observed.contains(receiver)) {
                return;
            }
        }
        onChange.run();
    }
}
