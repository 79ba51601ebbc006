/*
 * One Runnable with two modes, chosen by which constructor built it. With a SyncManager, it calls
 * onFlush on each of the manager's observers and returns. Otherwise it treats key as a URL, reads
 * the whole response as UTF-8 text into the dispatcher's processor under that key, and then calls
 * the listener.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Either asks SyncManager's observers to flush (SyncManager), or loads one key's value from its URL
 * into the UpdateProcessor and reports back (TaskDispatcher).
 */
class SyncTask implements Runnable {
    final SyncManager manager;
    final TaskDispatcher dispatcher;
    final String key;
    final StringListener listener;

    SyncTask(SyncManager manager) {
        this(manager, null, null, null);
    }

    SyncTask(TaskDispatcher dispatcher, String key, StringListener listener) {
        this(null, dispatcher, key, listener);
    }

    private SyncTask(SyncManager manager, TaskDispatcher dispatcher, String key, StringListener listener) {
        this.manager = manager;
        this.dispatcher = dispatcher;
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A non-null manager selects flush mode; in that case dispatcher, key and listener are all
        // null.
        if (manager != null) {
            for (Observer observer : manager.observers) {
                observer.onFlush();
            }
            return;
        }
        try {
            // A malformed URL throws MalformedURLException, which is an IOException, so it is
            // logged just like a failed read.
            HttpURLConnection connection = (HttpURLConnection) new URL(key).openConnection();
            try {
                InputStream in = connection.getInputStream();
                dispatcher.processor.loadedValues.put(key,
                        new String(DataUtils.readFully(in), StandardCharsets.UTF_8));
                in.close();
            } finally {
                // Disconnect runs even when the read throws, so the connection is released on
                // every path.
                connection.disconnect();
            }
        } catch (IOException e) {
            Logger.warn(UpdateProcessor.className, key, e);
        }
        // The listener is also called after a failed load, and in that case no value has been put
        // for the key.
        listener.onUpdated(key);
    }
}
