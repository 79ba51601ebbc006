package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the active queued configuration item; flush() stores it through its ClientInfo.
 */
class EventQueue {
    private static final String TAG = EventQueue.class.getSimpleName();

    private final ClientInfo clientInfo;
    private final Environment environment;
    private final boolean persistent;
    private QueueItem item;

    EventQueue(ClientInfo clientInfo, Environment environment, boolean persistent) {
        this.clientInfo = clientInfo;
        this.environment = environment;
        this.persistent = persistent;
        String state = clientInfo.getState();
        if (state != null) {
            try {
                item = QueueItem.fromJson(new JSONObject(state), environment);
            } catch (JSONException e) {
                Logger.error(TAG, state, e);
                environment.getErrorReporter().report(ErrorCode.JSON_ERROR, e);
            }
        }
    }

    synchronized QueueItem getActiveItem() {
        return item;
    }

    synchronized void setActiveItem(QueueItem item) {
        this.item = item;
    }

    QueueItem peek() {
        return getActiveItem();
    }

    void add(QueueItem item) {
        setActiveItem(item);
    }

    synchronized void clear() {
        item = null;
    }

    synchronized void flush() {
        if (!persistent) {
            return;
        }
        try {
            clientInfo.setState(item == null ? null : item.toJson().toString());
        } catch (JSONException e) {
            Logger.error(TAG, TAG, e);
            environment.getErrorReporter().report(ErrorCode.JSON_ERROR, e);
        }
    }
}
