package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Wrapper to abstract away storage of settings
 *
 */
public class SettingsStore {
    private static final String TAG = SettingsStore.class.getSimpleName();
    private static SettingsStore instance = null;
    private StorageLock storage;
    private Environment environment = null;

    /**
     * Initialize the SettingsStore
     */
    public static void init(Environment environment) {
        if (instance == null) {
            instance = new SettingsStore(environment);
        }
    }

    public static SettingsStore getInstance() {
        return instance;
    }

    private SettingsStore(Environment environment) {
        this.environment = environment;
        this.storage = new DefaultStorageLock();
    }

    SharedPreferences getPreferences(Context context) {
        int mode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mode |= PreferenceModes.EXTRA_MODE;
        }
        final StrictMode.ThreadPolicy origPolicy = StrictMode.allowThreadDiskReads();
        try {
            return context.getSharedPreferences(strings[2] + context.getPackageName(), mode);
        } finally {
            StrictMode.setThreadPolicy(origPolicy);
        }
    }

    /**
     * @param context
     *            Application Context.
     * @param key
     *            Key to look up in the Settings Store.
     * @param defaultValue
     *            Default value to return if the key is not found.
     *
     * @return Boolean passed in using the specified key.
     * If the key can't be found, return the default value.
     */
    public synchronized boolean getBoolean(Context context, final String key,
                                           final boolean defaultValue) {
        context = context.getApplicationContext();
        final AtomicReference<Boolean> value = new AtomicReference<Boolean>();

        runStorageOp(new BooleanPrefReader(this, value, context, key, defaultValue));

        return value.get();
    }

    /**
     * @param context
     *            Application Context
     * @param key
     *            Key to associate with value.
     * @param value
     *            Boolean value to add to the Settings Store.
     */
    public synchronized void putBoolean(Context context, final String key,
                                        final boolean value) {
        context = context.getApplicationContext();

        edit(context, new BooleanPrefWriter(this, key, value));
    }

    /**
     * @param context
     *            Application Context
     * @param key
     *            Key to look up in the Settings Store.
     * @param defaultValue
     *            Default value to return if the key is not found.
     *
     * @return Long value pased in using the specified key.
     * If the key can't be found, return the default value.
     */
    public synchronized long getLong(Context context, final String key,
                                     final long defaultValue) {
        context = context.getApplicationContext();
        final AtomicReference<Long> value = new AtomicReference<Long>();

        runStorageOp(new LongPrefReader(this, value, context, key, defaultValue));

        return value.get();
    }

    /**
     * @param context
     *              Application Context.
     * @param key
     *            Key to associate with value.
     * @param value
     *            Long value to add to the Settings Store.
     */
    public synchronized void putLong(Context context, final String key,
                                     final long value) {
        context = context.getApplicationContext();

        edit(context, new LongPrefWriter(this, key, value));
    }

    /**
     * @param context
     *            Application Context
     * @param key
     *            Key to look up in the Settings Store.
     * @param defaultValue
     *            Default value to return if the key is not found.
     *
     * @return String value passed in using the specfied key.
     * If the key can't be found, return the default value.
     */
    public synchronized String getString(Context context, final String key,
                                         final String defaultValue) {

        context = context.getApplicationContext();
        final AtomicReference<String> value = new AtomicReference<String>();

        runStorageOp(new PrefReader(this, value, context, key, defaultValue));

        return value.get();
    }

    /**
     * @param context
     *            Application Context
     * @param key
     *            Key to associate with value.
     * @param value
     *            String value to add to the Settings Store.
     */
    public synchronized void putString(Context context, final String key, final String value) {
        context = context.getApplicationContext();

        edit(context, new StringPrefWriter(this, key, value));
    }

    /**
     * Edit the underlying SharedPreferences in a thread safe manner.
     */
    public synchronized void edit(Context context, SettingsEditor modifier) {
        context = context.getApplicationContext();

        runStorageOp(new PreferenceEditTask(this, context, modifier));
    }

    public synchronized void clear(Context context) {
        edit(context.getApplicationContext(), new ClearSettingsEditor(this));
    }

    public void initStorage(Context context) {
        final StrictMode.ThreadPolicy origPolicy = StrictMode.allowThreadDiskWrites();
        try {
            this.storage = new FileStorageLock(new File(context.getFilesDir(), strings[0]));
        } finally {
            StrictMode.setThreadPolicy(origPolicy);
        }
    }

    private void runStorageOp(Runnable op) {
        boolean ran = false;
        try {
            this.storage.lock();
            try {
                ran = true;
                op.run();
            } finally {
                this.storage.unlock();
            }
        } catch (IOException e) {
            Logger.error(TAG, strings[1], e);
            if (!ran) {
                // without the lock the operation still runs, so no read or write is lost
                op.run();
            }
        }
    }

    private static final String strings[] = {
       decode(""),
       decode(""),
       decode("")
    };

    // Strings are stored XOR-obfuscated with a rotating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
