/*
 * Runnable that defers one publish call: it captures the event, user, attributes and queue flag
 * and passes them unchanged to the sink when run.
 */
package com.apptimize;

class RecordEventTask implements Runnable {
    final EventSink sink;
    final UpdateEvent event;
    final String userId;
    final String attributes;
    final boolean ignoreQueue;

    RecordEventTask(EventSink sink, UpdateEvent event, String userId, String attributes, boolean ignoreQueue) {
        this.sink = sink;
        this.event = event;
        this.userId = userId;
        this.attributes = attributes;
        this.ignoreQueue = ignoreQueue;
    }

    @Override
    public void run() {
        sink.publish(event, userId, attributes, ignoreQueue);
    }
}
