package com.apptimize;

/**
 * One step of SyncManager's listener chain: prepares an event, then runs the next step.
 */
interface Listener {
    /** Runs next when the event is ready; may skip it when preparing fails. */
    void preprocess(Event event, Runnable next);

    /** Runs next when the event is ready, even when preparing fails. */
    void dispatchAlways(Event event, Runnable next);
}
