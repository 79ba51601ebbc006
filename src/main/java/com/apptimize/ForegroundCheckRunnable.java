package com.apptimize;

/** The foreground re-check that SchedulerRunTask puts on the main thread. */
class ForegroundCheckRunnable implements Runnable {
    final SchedulerRunTask task;

    ForegroundCheckRunnable(SchedulerRunTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DebugLog.check(EventScheduler.TAG, task.detector);
    }
}
