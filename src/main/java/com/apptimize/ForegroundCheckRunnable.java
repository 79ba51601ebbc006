/*
 * Works on the detector's current activity, if one is left: it updates that activity's view tree
 * from the event sink's test summaries, then runs an activity check with the task's scheduler.
 */
package com.apptimize;

import android.app.Activity;

/**
 * The foreground re-check that SchedulerRunTask puts on the main thread: the activity still current has its
 * views follow the rules, at once unless it is finishing.
 */
class ForegroundCheckRunnable implements Runnable {
    final SchedulerRunTask task;

    ForegroundCheckRunnable(SchedulerRunTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Activity activity = task.detector.getCurrent();
        // A null here means the activity stopped or was collected after this check was posted, so
        // nothing runs.
        if (activity != null) {
            ComponentFactory factory = task.detector.factory;
            new ViewTreeWalker(activity, factory).update(factory.getEventSink().getTestSummaries());
            new ActivityCheckTask(task.scheduler, activity).run();
        }
    }
}
