/*
 * Declares what SyncManager needs from a queued configuration event: a priority, a context key,
 * result entries, a version and a JSON form.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A configuration event that SyncManager queues and evaluates.
 */
abstract class Event {
    abstract int getPriority();

    abstract String getContextKey();

    abstract List<ResultEntry> getEntries();

    abstract int getVersion();

    abstract JSONObject toJson() throws JSONException;
}
