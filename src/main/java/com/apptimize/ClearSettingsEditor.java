/*
 * A SettingsEditor that empties the whole preference file; it clears the editor it is given and
 * leaves committing to the caller.
 */
package com.apptimize;

import android.content.SharedPreferences;

class ClearSettingsEditor implements SettingsEditor {
    final SettingsStore store;

    ClearSettingsEditor(SettingsStore settingsStore) {
        this.store = settingsStore;
    }

    @Override
    public void apply(SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        editor.clear();
    }
}
