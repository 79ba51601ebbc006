/*
 * A raw-request callback that stores the connection of a successful response in a shared
 * AtomicReference, for the caller to read once the request is done. Every other outcome leaves the
 * reference as it was, so the caller sees null unless a success set it.
 */
package com.apptimize;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

/** Keeps the connection of a successful raw request for ConfigDownloader.requestConnection. */
class ConnectionCaptureCallback implements ResponseCallback<InputStream> {
    final AtomicReference<HttpURLConnection> result;

    ConnectionCaptureCallback(ConfigDownloader downloader, AtomicReference<HttpURLConnection> result) {
        this.result = result;
    }

    @Override
    public void onSuccess(InputStream body, HttpURLConnection connection) {
        // The body stream is neither read nor closed here; whoever reads the connection deals with
        // it.
        result.set(connection);
    }

    @Override
    public void onNotModified() {
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onOffline() {
    }
}
