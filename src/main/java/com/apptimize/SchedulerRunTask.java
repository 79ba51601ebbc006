/*
 * When run, schedules a ForegroundCheckRunnable on the EventScheduler, handing it this task so it
 * can reach both the detector and the scheduler.
 */
package com.apptimize;

class SchedulerRunTask implements Runnable {
    final ForegroundDetector detector;
    final EventScheduler scheduler;

    SchedulerRunTask(ForegroundDetector detector, EventScheduler scheduler) {
        this.detector = detector;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.schedule(new ForegroundCheckRunnable(this));
    }
}
