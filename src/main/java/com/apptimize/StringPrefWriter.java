/*
 * A settings edit that puts one string under its key into the given preferences editor. It neither
 * reads the current preferences nor commits the editor; both are left to whoever calls apply.
 */
package com.apptimize;

import android.content.SharedPreferences;

class StringPrefWriter implements SettingsEditor {
    final String key;
    final SettingsStore store;
    final String value;

    StringPrefWriter(SettingsStore settingsStore, String key, String value) {
        this.store = settingsStore;
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        editor.putString(this.key, this.value);
    }
}
