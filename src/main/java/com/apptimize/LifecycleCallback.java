/*
 * Each first or later start adds one to the sink's count and each stop takes one away, so the
 * count returns to zero only after as many stops as starts.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Counts the app's foreground starts and stops for EventSink.
 */
class LifecycleCallback implements ActivityCallbacks {
    final EventSink sink;

    LifecycleCallback(EventSink sink) {
        this.sink = sink;
    }

    @Override
    public void onFirstStart(Activity activity) {
        sink.adjustRefCount(1);
    }

    @Override
    public void onStart(Activity activity) {
        sink.adjustRefCount(1);
    }

    @Override
    public void onStop() {
        sink.adjustRefCount(-1);
    }
}
