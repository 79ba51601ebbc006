/*
 * An upload step that only writes the builder's string form at verbose level; the connection field
 * is never set here.
 */
package com.apptimize;

import java.net.HttpURLConnection;

/**
 * The outcome of one results upload: the server's connection, or none while uploads are off.
 */
class EntryStore {
    HttpURLConnection connection;

    void enqueue(String tag, EntryBuilder builder) {
        Logger.verbose(tag, String.valueOf(builder));
    }
}
