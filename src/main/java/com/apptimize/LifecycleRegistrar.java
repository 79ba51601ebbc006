package com.apptimize;

import android.app.Application;

class LifecycleRegistrar {
    private static void register(Application application, Application.ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    static void _access$200(Application application, Application.ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        register(application, activityLifecycleCallbacks);
    }
}
