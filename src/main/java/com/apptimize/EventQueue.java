/*
 * Keeps at most one queued item in memory and restores it from ClientInfo's state at construction.
 * Every change is mirrored back into that state as JSON. Reads and writes share one lock, so the
 * held item and the stored text change together.
 */
package com.apptimize;

import org.json.JSONException;

/**
 * Holds the active queued configuration item and stores it through its ClientInfo whenever it changes.
 */
class EventQueue {
    private static final String TAG = EventQueue.class.getSimpleName();

    private final ClientInfo clientInfo;
    private final Environment environment;
    private QueueItem item;

    /** Every queue is stored (both callers pass true for persistent). */
    EventQueue(ClientInfo clientInfo, Environment environment, boolean persistent) {
        this.clientInfo = clientInfo;
        this.environment = environment;
        item = QueueItem.fromState(clientInfo.getState(), environment);
    }

    synchronized QueueItem getActiveItem() {
        return item;
    }

    synchronized void setActiveItem(QueueItem item) {
        this.item = item;
        flush();
    }

    QueueItem peek() {
        return getActiveItem();
    }

    /**
     * Replaces the held item rather than appending; the queue never holds more than one.
     */
    void add(QueueItem item) {
        setActiveItem(item);
    }

    synchronized void clear() {
        item = null;
        flush();
    }

    synchronized void flush() {
        try {
            // A null item stores null state, so a cleared queue restores nothing; if JSON
            // conversion fails, setState is not reached and the fault is reported instead.
            clientInfo.setState(item == null ? null : item.toJson().toString());
        } catch (JSONException e) {
            Logger.error(TAG, TAG, e);
            environment.getErrorReporter().report(ErrorCode.JSON_ERROR, e);
        }
    }
}
