/*
 * Reads and writes one string preference under a fixed key.
 */
package com.apptimize;

import android.content.SharedPreferences;

/**
 * Where a queue keeps its stored state: one preference value.
 */
class ClientInfo {
    private final SharedPreferences preferences;
    private final String key;

    ClientInfo(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    String getState() {
        // Null when nothing has been stored under the key yet.
        return preferences.getString(key, null);
    }

    void setState(String state) {
        // apply() saves to disk in the background; a getState right after already sees the new
        // value in memory.
        preferences.edit().putString(key, state).apply();
    }
}
