/*
 * Passes each activity event to the ForegroundDetector as activityStopped, with no filtering.
 */
package com.apptimize;

import android.app.Activity;

class ActivityStopListener implements ActivityListener {
    final ForegroundDetector detector;

    ActivityStopListener(ForegroundDetector detector) {
        this.detector = detector;
    }

    @Override
    public void onActivityEvent(Activity activity) {
        this.detector.activityStopped(activity);
    }
}
