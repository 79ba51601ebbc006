/*
 * One instance is shared by all the keys of an event. Each update marks a failure if the processor
 * has no loaded value for that key, then decrements the shared counter. The update that brings the
 * counter to zero runs apply, unless a failure was seen and the mode is SKIP_ON_ERROR.
 */
package com.apptimize;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the keys still loading; when the last one is back it runs the next step
 * (in SKIP_ON_ERROR mode only when every key got a value).
 */
class CountdownCallback implements StringListener {
    final TaskDispatcher owner;
    final AtomicInteger pending;
    final Runnable apply;
    final DispatchMode mode;
    private volatile boolean failed;

    CountdownCallback(TaskDispatcher owner, AtomicInteger pending, Runnable apply, DispatchMode mode) {
        this.owner = owner;
        this.pending = pending;
        this.apply = apply;
        this.mode = mode;
    }

    @Override
    public void onUpdated(String name) {
        if (!owner.processor.loadedValues.containsKey(name)) {
            failed = true;
        }
        // For example, with pending at 3 and one key missing, the third update reaches zero, and
        // apply runs only in RUN_ON_ERROR; an update made after zero sees a negative count and
        // never runs apply again.
        if (pending.decrementAndGet() == 0 && (!failed || mode == DispatchMode.RUN_ON_ERROR)) {
            apply.run();
        }
    }

    @Override
    public void onSetUpdated(String name, Set<String> values) {
        onUpdated(name);
    }
}
