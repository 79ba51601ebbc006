/*
 * Schedules its runnable as soon as it is built; the object keeps no handle to the scheduled task.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A task run once on the executor after a delay (at once when the delay is null).
 */
class DelayedTask {
    DelayedTask(ScheduledExecutorService executor, Runnable runnable, Long delayMs) {
        // A null delay becomes 0 ms, so the task runs as soon as the executor gets to it.
        executor.schedule(runnable, delayMs == null ? 0L : delayMs, TimeUnit.MILLISECONDS);
    }
}
