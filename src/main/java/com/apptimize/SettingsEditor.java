package com.apptimize;

import android.content.SharedPreferences;

public interface SettingsEditor {

    /**
     * Perform whatever edits are needed for {@param editor}.
     */
    void apply(SharedPreferences preferences, SharedPreferences.Editor editor);
}
