/*
 * Runnable that applies one SettingsEditor to the store's SharedPreferences. It opens an editor,
 * lets the modifier read prefs and stage changes, then commits. Disk writes are allowed by
 * StrictMode during this work, and the previous policy is restored even if apply or commit throws.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

class PreferenceEditTask implements Runnable {
    final SettingsStore store;
    final Context appContext;
    final SettingsEditor modifier;

    PreferenceEditTask(SettingsStore store, Context appContext, SettingsEditor modifier) {
        this.store = store;
        this.appContext = appContext;
        this.modifier = modifier;
    }

    public void run() {
        SharedPreferences prefs = this.store.getPreferences(this.appContext);
        final StrictMode.ThreadPolicy origPolicy = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences.Editor editor = prefs.edit();
            this.modifier.apply(prefs, editor);
            // commit writes synchronously on this thread, which is why disk writes are allowed
            // around it.
            editor.commit();
        } finally {
            StrictMode.setThreadPolicy(origPolicy);
        }
    }
}
