/*
 * Three hooks for foreground changes; only onStop is given no activity.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Told when the app first comes to the foreground, comes back to it, and goes to the background.
 */
interface ActivityCallbacks {
    void onFirstStart(Activity activity);

    void onStart(Activity activity);

    void onStop();
}
