/*
 * Traces the current time for each event, then always continues the chain.
 */
package com.apptimize;

/**
 * The first step of EventSink's listener chain: notes the device time at which an event enters it.
 */
class ClockAdapter implements Listener {
    private static final String TAG = ClockAdapter.class.getSimpleName();
    final Clock clock;

    ClockAdapter(Clock clock) {
        this.clock = clock;
    }

    @Override
    public void preprocess(Event event, Runnable next) {
        DebugLog.trace(TAG, clock.now());
        // Called unconditionally, so this step never stops an event; dispatchAlways goes through
        // preprocess and behaves the same way.
        next.run();
    }

    @Override
    public void dispatchAlways(Event event, Runnable next) {
        preprocess(event, next);
    }
}
