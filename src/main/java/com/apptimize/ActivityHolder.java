/*
 * Holds the ForegroundDetector it was given, unchanged, for other code to reach.
 */
package com.apptimize;

class ActivityHolder {
    final ForegroundDetector detector;

    ActivityHolder(ForegroundDetector detector) {
        this.detector = detector;
    }
}
