/*
 * Declares three callbacks: onConnected, onMessage receiving a JSONObject, and onDisconnected.
 */
package com.apptimize;

import org.json.JSONObject;

public interface RequestCallback {
    void onConnected();

    void onMessage(JSONObject json);

    void onDisconnected();
}
