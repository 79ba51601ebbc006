/*
 * Reports app visibility to the SyncReporter: a stop marks it initialized, and any start, first or
 * later, clears that flag through onFirstStart.
 */
package com.apptimize;

import android.app.Activity;

class ForegroundListener implements ActivityCallbacks {

    final SyncReporter reporter;

    ForegroundListener(SyncReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onStop() {
        reporter.setInitialized(true);
    }

    @Override
    public void onFirstStart(Activity activity) {
        reporter.setInitialized(false);
    }

    @Override
    public void onStart(Activity activity) {
        onFirstStart(activity);
    }
}
