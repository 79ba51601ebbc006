/*
 * A Runnable that asks the event sink to sync with the server each time it runs.
 */
package com.apptimize;

class SubmitSyncTask implements Runnable {
    final EventSink sink;

    SubmitSyncTask(EventSink sink) {
        this.sink = sink;
    }

    @Override
    public void run() {
        sink.syncWithServer();
    }
}
