/*
 * A refresh call plus one handler for each kind of editor message, each given that message's JSON:
 * add, remove, clear, update, replace and select.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Applies the live editor's edits and preview selections (SyncReporter.setTrackingDelegate).
 */
interface TrackingDelegate {
    void refresh();

    void handleAdd(JSONObject message);

    void handleRemove(JSONObject message);

    void handleClear(JSONObject message);

    void handleUpdate(JSONObject message);

    void handleReplace(JSONObject message);

    void handleSelect(JSONObject message);
}
