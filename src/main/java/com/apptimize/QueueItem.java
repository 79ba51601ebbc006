/*
 * Immutable record of a queued configuration event, with the device, user, attributes text, time,
 * selected ids and session it was queued for. It round-trips through JSON: toJson writes every
 * field, fromState and fromJson rebuild an item, and the with methods return modified copies.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A queued configuration event with the user and session it was queued for.
 */
class QueueItem {
    private static final String TAG = QueueItem.class.getSimpleName();
    private static final String DEVICE = "device";
    private static final String USER = "user";
    private static final String ATTRIBUTES = "attributes";
    private static final String TIME = "time";
    private static final String EVENT = "event";
    private static final String SELECTED = "selected";
    private static final String SESSION = "session";

    private final String deviceId;
    private final String userId;
    private final String attributes;
    private final long time;
    private final Event event;
    private final Set<Long> selectedIds;
    private final String sessionId;

    QueueItem(String deviceId, String userId, String attributes, long time, Event event,
              Set<Long> selectedIds, String sessionId) {
        this.deviceId = deviceId;
        this.userId = userId;
        this.attributes = attributes;
        this.time = time;
        this.event = event;
        this.selectedIds = selectedIds;
        this.sessionId = sessionId;
    }

    Event getEvent() {
        return event;
    }

    String getUserId() {
        return userId;
    }

    String getAttributes() {
        return attributes;
    }

    /**
     * The session id serves as the context key.
     */
    String getContextKey() {
        return sessionId;
    }

    /**
     * The time field doubles as the item's id.
     */
    Long getId() {
        return time;
    }

    Set<Long> getSelectedIds() {
        return selectedIds;
    }

    QueueItem withSelectedIds(Set<Long> ids) {
        // The ids are copied, so later changes to the caller's set don't reach the new item.
        return new QueueItem(deviceId, userId, attributes, time, event, new HashSet<Long>(ids), sessionId);
    }

    QueueItem withTask(long now) {
        // Only the time changes, which also changes getId().
        return new QueueItem(deviceId, userId, attributes, now, event, selectedIds, sessionId);
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(DEVICE, deviceId);
        json.put(USER, userId);
        json.put(ATTRIBUTES, attributes);
        json.put(TIME, time);
        json.put(EVENT, event.toJson());
        // The set is written as a JSON array whose order follows the set's iteration order.
        json.put(SELECTED, new JSONArray(selectedIds));
        json.put(SESSION, sessionId);
        return json;
    }

    /** The item stored as this text; null when none is stored or it can't be read. */
    static QueueItem fromState(String state, Environment environment) {
        // An absent state is not an error: null is returned quietly, with no logging or report.
        if (state == null) {
            return null;
        }
        try {
            return fromJson(new JSONObject(state), environment);
        } catch (JSONException e) {
            Logger.error(TAG, state, e);
            environment.getErrorReporter().report(ErrorCode.JSON_ERROR, e);
            return null;
        }
    }

    static QueueItem fromJson(JSONObject json, Environment environment) throws JSONException {
        Set<Long> ids = new HashSet<Long>();
        // selected and time are required, so getJSONArray and getLong throw when they are missing;
        // the string fields are optional and default to null.
        JSONArray array = json.getJSONArray(SELECTED);
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getLong(i));
        }
        // The event is always rebuilt as an UpdateEvent.
        return new QueueItem(json.optString(DEVICE, null), json.optString(USER, null),
                json.optString(ATTRIBUTES, null), json.getLong(TIME),
                UpdateEvent.fromJson(json.getJSONObject(EVENT), environment), ids, json.optString(SESSION, null));
    }
}
