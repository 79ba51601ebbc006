/*
 * Holds the deprecated multi-process flag as a constant, suppressing the deprecation warning in
 * this one place.
 */
package com.apptimize;

import android.content.Context;

/** Mode bits SettingsStore adds to its preferences file on API 11 and up: the file is shared by the app's processes. */
final class PreferenceModes {
    @SuppressWarnings("deprecation")
    static final int EXTRA_MODE = Context.MODE_MULTI_PROCESS;

    private PreferenceModes() {
    }
}
