/*
 * Tracks the started activity through a weak reference and runs a SchedulerRunTask for each start.
 * Start and stop events are handed to listeners built around this detector, and only those two
 * events matter; the other callbacks do nothing. Registering in the constructor means events
 * arrive as soon as the detector is built.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Follows the activity currently started; each one that starts has its views follow the sink's view rules
 * (visual changes).
 */
class ForegroundDetector implements ActivityLifecycleListener {
    final ComponentFactory factory;
    private final ActivityListener startListener = new ActivityStartListener(new ActivityHolder(this));
    private final ActivityListener stopListener = new ActivityStopListener(this);
    /**
     * A weak reference keeps the detector from holding a stopped or destroyed activity in memory;
     * get gives null once it has been collected.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);

    ForegroundDetector(AppLifecycle lifecycle, ComponentFactory factory) {
        this.factory = factory;
        lifecycle.register(this);
    }

    Activity getCurrent() {
        return current.get();
    }

    /** Once the started activity's views are set (on the main looper), its content follows the rules. */
    void activityStarted(Activity activity) {
        current = new WeakReference<>(activity);
        new SchedulerRunTask(this, factory.getScheduler()).run();
    }

    void activityStopped(Activity activity) {
        // Only the recorded activity clears it, so a late stop of an older activity doesn't wipe
        // out a newer one that has already started.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startListener.onActivityEvent(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stopListener.onActivityEvent(activity);
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
