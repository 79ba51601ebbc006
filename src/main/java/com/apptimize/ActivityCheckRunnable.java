/*
 * Guards a scheduler run on the task's expected activity: pending work is skipped once that
 * activity is finishing.
 */
package com.apptimize;

/**
 * Runs the scheduler's pending work while the expected activity is still alive.
 */
class ActivityCheckRunnable implements Runnable {
    final ActivityCheckTask task;

    ActivityCheckRunnable(ActivityCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (!task.expectedActivity.isFinishing()) {
            task.scheduler.runPending();
        }
    }
}
