/*
 * A single registration call; the callback then gets the ActivityCallbacks events.
 */
package com.apptimize;

/**
 * A source of app foreground/background events.
 */
interface LifecycleObservable {
    void addCallback(ActivityCallbacks callback);
}
