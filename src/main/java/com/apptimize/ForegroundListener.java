package com.apptimize;

import android.app.Activity;

class ForegroundListener implements ActivityCallbacks {

    final SyncReporter reporter;

    private ForegroundListener(SyncReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onForeground() {
        reporter.setInitialized(true);
    }

    @Override
    public void onBackground(Activity activity) {
        reporter.setInitialized(false);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        onBackground(activity);
    }

    // Lets SyncReporter reach the private constructor.
    ForegroundListener(SyncReporter reporter, SyncReporterAccess access) {
        this(reporter);
    }
}
