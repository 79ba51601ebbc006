/*
 * Adapts the platform's activity lifecycle callbacks to ActivityLifecycleListener. register builds
 * one anonymous callbacks object per listener and passes it, with the application, to
 * LifecycleRegistrar. Every callback forwards only the activity, so the listener never receives
 * savedInstanceState or outState.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The app's activity callbacks: hands them, without their Bundle, to the listener given.
 */
class AppLifecycle {
    private final Application application;

    AppLifecycle(Application application) {
        this.application = application;
    }

    void register(final ActivityLifecycleListener listener) {
        // Each call wraps the listener in a fresh object; nothing here checks whether that
        // listener was registered already.
        LifecycleRegistrar.register(application, new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                listener.onActivityCreated(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                listener.onActivityStarted(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                listener.onActivityResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                listener.onActivityPaused(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                listener.onActivityStopped(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                // outState is dropped, so a listener has no way to write saved state from here.
                listener.onActivitySaveInstanceState(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                listener.onActivityDestroyed(activity);
            }
        });
    }
}
