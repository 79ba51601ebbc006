/*
 * Callback with one method per request outcome: a parsed success, not modified, a failure, or
 * offline.
 */
package com.apptimize;

import java.net.HttpURLConnection;

/** Outcome of one ConfigDownloader request. */
interface ResponseCallback<T> {
    /** @param result the parsed answer, null when it could not be parsed */
    void onSuccess(T result, HttpURLConnection connection);

    /** The server's data is still the version sent with the request. */
    void onNotModified();

    void onFailure();

    void onOffline();
}
