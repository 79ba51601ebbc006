/*
 * Forwards activity lifecycle events to an ActivityLifecycleTracker. Creation adds the activity to
 * the tracker's created set and reports it visible, resume reports it visible again, and start
 * removes it from the created set. Stop and destroy both drop it from the tracker's started set,
 * and the tracker is told when that set becomes empty. Pause and save-state events are ignored.
 */
package com.apptimize;

import android.app.Activity;

class ActivityLifecycleCallbacks implements ActivityLifecycleListener {

    final ActivityLifecycleTracker tracker;

    ActivityLifecycleCallbacks(final ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity) {
        tracker.addCreatedActivity(activity);
        ActivityLifecycleTracker.handleActivityVisible(this.tracker, activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityLifecycleTracker.handleActivityVisible(this.tracker, activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        tracker.removeCreatedActivity(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stop is handled exactly like a destroy, so an activity leaves the started set as soon
        // as it stops.
        onActivityDestroyed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        final boolean noneStarted;
        // Checking, removing and testing for emptiness under the tracker's lock keeps other
        // threads from changing startedActivities between those steps; the follow-up call runs
        // after the lock is released.
        synchronized (tracker) {
            if (!tracker.startedActivities.contains(activity)) {
                // An activity that is not in the set is ignored, so a destroy that follows a stop
                // does nothing further.
                return;
            }
            // Remove this stopped (or destroyed) activity from the set of known started activities
            tracker.startedActivities.remove(activity);
            noneStarted = tracker.startedActivities.isEmpty();
        }
        if (noneStarted) {
            // The second argument is true only when isInStackTrace returns false.
            ActivityLifecycleTracker.handleAllActivitiesGone(this.tracker, !(this.tracker.isInStackTrace()));
        }
    }
}
