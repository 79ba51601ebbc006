/*
 * Attaches activity lifecycle callbacks to the given Application, which then calls them on each
 * activity lifecycle event.
 */
package com.apptimize;

import android.app.Application;

class LifecycleRegistrar {
    static void register(Application application, Application.ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }
}
