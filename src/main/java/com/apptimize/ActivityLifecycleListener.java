/*
 * The activity lifecycle callbacks without their Bundle arguments. AppLifecycle forwards each
 * platform callback to the method of the same name here.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityLifecycleListener {
    public void onActivityCreated(Activity activity);

    public void onActivityStarted(Activity activity);

    public void onActivityResumed(Activity activity);

    public void onActivityPaused(Activity activity);

    public void onActivityStopped(Activity activity);

    public void onActivitySaveInstanceState(Activity activity);

    public void onActivityDestroyed(Activity activity);
}
