/*
 * Holds one deferred preference change: when a SettingsStore applies it with an open editor, it
 * writes one fixed boolean under one fixed key.
 */
package com.apptimize;

import android.content.SharedPreferences;

class BooleanPrefWriter implements SettingsEditor {
    final String key;
    final SettingsStore store;
    final boolean value;

    BooleanPrefWriter(SettingsStore settingsStore, String key, boolean value) {
        this.store = settingsStore;
        this.key = key;
        this.value = value;
    }

    @Override // com.apptimize.SettingsEditor
    public void apply(SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        // Only stages the value on the editor. Committing or applying the editor is left to the
        // caller.
        editor.putBoolean(this.key, this.value);
    }
}
