/*
 * Reads one boolean preference into a shared AtomicReference, falling back to defValue when the
 * key is absent.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class BooleanPrefReader implements Runnable {
    final SettingsStore store;
    final AtomicReference<Boolean> v;
    final Context appContext;
    final String key;
    final boolean defValue;

    BooleanPrefReader(SettingsStore store, AtomicReference<Boolean> v, Context appContext, String key, boolean defValue) {
        this.store = store;
        this.v = v;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // Disk access is allowed only around this read. The original policy is restored in
        // finally, even if reading throws, so the thread's StrictMode policy is the same
        // afterwards.
        StrictMode.ThreadPolicy orig = StrictMode.allowThreadDiskWrites();
        try {
            v.set(store.getPreferences(appContext).getBoolean(key, defValue));
        } finally {
            StrictMode.setThreadPolicy(orig);
        }
    }
}
