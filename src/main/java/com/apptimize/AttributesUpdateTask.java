package com.apptimize;

class AttributesUpdateTask implements Runnable {
    final EventSink sink;
    final boolean val$needAttributesUpdateEntry;
    final EventBatch val$resultsV3;
    final Runnable val$completionCallback;

    AttributesUpdateTask(EventSink sink, boolean val$needAttributesUpdateEntry, EventBatch val$resultsV3, Runnable val$completionCallback) {
        this.sink = sink;
        this.val$needAttributesUpdateEntry = val$needAttributesUpdateEntry;
        this.val$resultsV3 = val$resultsV3;
        this.val$completionCallback = val$completionCallback;
    }

    public void run() {
        EventSink.access$400(this.sink, this.val$needAttributesUpdateEntry, this.val$resultsV3);
        this.val$completionCallback.run();
    }
}
