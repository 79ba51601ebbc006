/*
 * A Runnable that asks the event sink to persist the user's state each time it runs.
 */
package com.apptimize;

class SubmitPersistTask implements Runnable {
    final EventSink sink;

    SubmitPersistTask(EventSink sink) {
        this.sink = sink;
    }

    @Override
    public void run() {
        sink.persistUserState();
    }
}
