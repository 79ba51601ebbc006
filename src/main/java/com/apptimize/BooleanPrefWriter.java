package com.apptimize;

import android.content.SharedPreferences;

class BooleanPrefWriter implements SettingsEditor {
    final String key;
    final SettingsStore store;
    final boolean value;

    BooleanPrefWriter(SettingsStore settingsStore, String str, boolean z) {
        this.store = settingsStore;
        this.key = str;
        this.value = z;
    }

    @Override // com.apptimize.SettingsEditor
    public void apply(SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        editor.putBoolean(this.key, this.value);
    }
}
