/*
 * Observer that forwards changed results to EventSink.handleBatch and, on flush, submits a sync
 * and then a persist on the sink.
 */
package com.apptimize;

class SessionCallbacks implements Observer {
    final EventSink sink;

    SessionCallbacks(EventSink sink) {
        this.sink = sink;
    }

    @Override
    public void onResultsChanged(boolean anonymous, EventBatch batch) {
        EventSink.handleBatch(sink, anonymous, batch);
    }

    @Override
    public void onFlush() {
        sink.submitSync();
        sink.submitPersist();
    }

}
