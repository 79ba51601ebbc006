/*
 * Wraps a scheduler and an expected activity so that, when run, an ActivityCheckRunnable built
 * from this task is executed through Flags.safeRun under EventScheduler's log tag.
 */
package com.apptimize;

import android.app.Activity;

class ActivityCheckTask implements Runnable {
    final EventScheduler scheduler;
    final Activity expectedActivity;

    ActivityCheckTask(EventScheduler scheduler, Activity expectedActivity) {
        this.scheduler = scheduler;
        this.expectedActivity = expectedActivity;
    }

    @Override
    public void run() {
        Flags.safeRun(EventScheduler.TAG, new ActivityCheckRunnable(this));
    }
}
