/*
 * Holds a listener together with a ProcessStateCache and forwards first start, start and stop
 * straight to the listener, in the order and on the thread they arrive.
 */
package com.apptimize;

import android.app.Activity;

/**
 * A listener as the tracker keeps it.
 */
class ListenerEntry implements ActivityCallbacks {
    final ProcessStateCache stateCache;
    final ActivityCallbacks listener;

    ListenerEntry(ProcessStateCache stateCache, ActivityCallbacks listener) {
        this.stateCache = stateCache;
        this.listener = listener;
    }

    @Override
    public void onFirstStart(Activity activity) {
        listener.onFirstStart(activity);
    }

    @Override
    public void onStart(Activity activity) {
        listener.onStart(activity);
    }

    @Override
    public void onStop() {
        listener.onStop();
    }
}
