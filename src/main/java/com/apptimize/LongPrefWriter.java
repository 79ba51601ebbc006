/*
 * SettingsEditor step that puts one long under its key on the editor it is given; committing or
 * applying that editor is left to the caller.
 */
package com.apptimize;

import android.content.SharedPreferences;

class LongPrefWriter implements SettingsEditor {
    final String key;
    final SettingsStore store;
    final long value;

    LongPrefWriter(SettingsStore settingsStore, String key, long value) {
        this.store = settingsStore;
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        editor.putLong(this.key, this.value);
    }
}
