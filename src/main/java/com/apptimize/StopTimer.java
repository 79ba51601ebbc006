/*
 * Schedules one StateRunnable on the executor after a delay, cancelling any pending run first, or
 * runs one at once on the caller's thread. The lock guards pending and fired, and each
 * StateRunnable is given this timer.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs its action once after a delay; a new run replaces the pending one.
 */
class StopTimer {
    final Object lock = new Object();
    final Runnable action;
    boolean fired;
    private final ScheduledExecutorService executor;
    private ScheduledFuture<?> pending;

    StopTimer(ScheduledExecutorService executor, Runnable action) {
        this.executor = executor;
        this.action = action;
    }

    void runAfter(long delayMs) {
        synchronized (lock) {
            cancel();
            // Reset under the same lock as the new schedule, so no thread sees the new pending run
            // together with the old fired value.
            fired = false;
            pending = executor.schedule(new StateRunnable(this), delayMs, TimeUnit.MILLISECONDS);
        }
    }

    void runNow() {
        cancel();
        // Runs synchronously on the calling thread once any scheduled run has been dropped.
        new StateRunnable(this).run();
    }

    private void cancel() {
        synchronized (lock) {
            if (pending != null) {
                // cancel(false) lets a run that has already started finish instead of interrupting
                // it.
                pending.cancel(false);
                pending = null;
            }
        }
    }
}
