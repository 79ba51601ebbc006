package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads one string preference into a shared AtomicReference, with defValue as the fallback when
 * the key is absent, so another thread can pick up the result after the task runs.
 */
class PrefReader implements Runnable {

    final SettingsStore store;
    final AtomicReference v;

    final Context appContext;
    final String key;
    final String defValue;

    PrefReader(SettingsStore store, AtomicReference v, Context appContext, String key, String defValue) {
        this.store = store;
        this.v = v;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // StrictMode disk-write checks are relaxed for the read, since loading preferences may
        // touch storage.
        StrictMode.ThreadPolicy orig = StrictMode.allowThreadDiskWrites();

        try {
            v.set(store.getPreferences(appContext).getString(key, defValue));
        } finally {
            // The finally block restores the earlier policy even if the read throws.
            StrictMode.setThreadPolicy(orig);
        }
    }
}
