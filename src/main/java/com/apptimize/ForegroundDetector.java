package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Follows the activity currently started.
 */
class ForegroundDetector {
    private WeakReference<Activity> current = new WeakReference<>(null);

    static void access$000(ForegroundDetector detector, Activity activity) {
        detector.current = new WeakReference<>(activity);
    }

    static void access$100(ForegroundDetector detector, Activity activity) {
        if (detector.current.get() == activity) {
            detector.current = new WeakReference<>(null);
        }
    }
}
