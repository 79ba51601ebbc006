/*
 * Runnable that passes its stored flag and event batch to the sink's applyState and then runs the
 * completion callback, so the callback starts only after applyState returns normally and is
 * skipped if it throws.
 */
package com.apptimize;

class AttributesUpdateTask implements Runnable {
    final EventSink sink;
    final boolean needAttributesUpdateEntry;
    final EventBatch resultsV3;
    final Runnable completionCallback;

    AttributesUpdateTask(EventSink sink, boolean needAttributesUpdateEntry, EventBatch resultsV3, Runnable completionCallback) {
        this.sink = sink;
        this.needAttributesUpdateEntry = needAttributesUpdateEntry;
        this.resultsV3 = resultsV3;
        this.completionCallback = completionCallback;
    }

    public void run() {
        this.sink.applyState(this.needAttributesUpdateEntry, this.resultsV3);
        this.completionCallback.run();
    }
}
