/*
 * Forwards each activity event to the holder's detector as activityStarted.
 */
package com.apptimize;

import android.app.Activity;

class ActivityStartListener implements ActivityListener {
    final ActivityHolder holder;

    ActivityStartListener(ActivityHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onActivityEvent(Activity activity) {
        this.holder.detector.activityStarted(activity);
    }
}
