/*
 * A timer action that calls notifyForeground on the tracker it was given every time it runs.
 */
package com.apptimize;

/**
 * The tracker's stop timer action: the app went to the background.
 */
class StopRunnable implements Runnable {
    final ActivityLifecycleTracker tracker;

    StopRunnable(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.notifyForeground();
    }
}
