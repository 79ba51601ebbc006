/*
 * A MethodListener that, each time a hooked method runs, looks up the tracker for the receiver and
 * schedules a NodeRunnable for it instead of doing the work inside the hook.
 */
package com.apptimize;

import java.lang.reflect.Method;

/** Hears a view group's children change and has its tracker look at them again. */
class ViewHookListener extends MethodListener {
    final ApptimizeViewHost host;

    private ViewHookListener(ApptimizeViewHost host) {
        this.host = host;
    }

    ViewHookListener(ApptimizeViewHost host, LoaderOwner owner) {
        this(host);
    }

    @Override
    public void onMethodCalled(Method method, Object receiver, Object[] args) {
        SyncController tracker = host.host.getTracker(receiver);
        // Receivers with no tracker are ignored.
        if (tracker != null) {
            host.settings.schedule(new NodeRunnable(null, tracker));
        }
    }
}
