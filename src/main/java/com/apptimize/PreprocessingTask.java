/*
 * Runs an event through a pair of preprocessors, then signals completion. The second preprocessor
 * handles the event first. It is given a continuation, which SyncManager.wrapTask builds from the
 * event, the first preprocessor and the completion callback.
 */
package com.apptimize;

final class PreprocessingTask
implements Runnable {
    final PreprocessorPair preprocessors;
    final Runnable completionCallback;
    final Event event;

    PreprocessingTask(PreprocessorPair preprocessors, Runnable completionCallback, Event event) {
        this.preprocessors = preprocessors;
        this.completionCallback = completionCallback;
        this.event = event;
    }

    @Override
    public void run() {
        // With no preprocessors the completion callback runs at once, so callers are still
        // notified.
        if (this.preprocessors == null) {
            this.completionCallback.run();
            if (!Flags.enabled) {
                return;
            }
        }
        this.preprocessors.second().preprocess(this.event, SyncManager.wrapTask(this.event, this.preprocessors.first(), this.completionCallback));
    }
}
