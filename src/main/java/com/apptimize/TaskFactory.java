/*
 * Wraps timer, clock, delayed-task and executor creation behind instance methods, so callers can
 * substitute their own versions. Delayed tasks and stop timers are built on TaskExecutors.main.
 */
package com.apptimize;

import java.util.Timer;
import java.util.concurrent.ExecutorService;

public class TaskFactory {
    public Timer createTimer() {
        // The true argument makes the timer thread a daemon, so it does not keep the process
        // alive.
        return new Timer(true);
    }

    public long now() {
        return System.currentTimeMillis();
    }

    public DelayedTask scheduleTask(Runnable runnable, Long delayMs) {
        return new DelayedTask(TaskExecutors.main, runnable, delayMs);
    }

    public StopTimer createStopTimer(Runnable runnable) {
        return new StopTimer(TaskExecutors.main, runnable);
    }

    public void submitTask(ExecutorService executorService, Runnable runnable) {
        executorService.submit(runnable);
    }
}
