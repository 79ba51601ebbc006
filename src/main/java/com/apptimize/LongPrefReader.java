/*
 * Runnable that reads one long preference into an AtomicReference, so another thread can pick up
 * the result after running it; defValue comes back when the key is absent. StrictMode's thread
 * policy is relaxed for the read and restored in finally even if the read throws.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class LongPrefReader implements Runnable {
    final SettingsStore store;
    final AtomicReference<Long> v;
    final Context appContext;
    final String key;
    final long defValue;

    LongPrefReader(SettingsStore store, AtomicReference<Long> v, Context appContext, String key, long defValue) {
        this.store = store;
        this.v = v;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        StrictMode.ThreadPolicy orig = StrictMode.allowThreadDiskWrites();
        try {
            v.set(store.getPreferences(appContext).getLong(key, defValue));
        } finally {
            StrictMode.setThreadPolicy(orig);
        }
    }
}
