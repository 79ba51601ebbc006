/*
 * Opens a connection for the "token" path with the task's token through its API client, and sets
 * checkPassed to whether the response code is exactly 200.
 */
package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;

/** Asks the server whether the pairing token is valid; a 200 answer passes the check. */
final class TokenValidationRunnable implements Runnable {
    static final String PATH = "token";
    final TokenValidationTask task;

    TokenValidationRunnable(TokenValidationTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        HttpURLConnection connection = task.apiClient.requestConnection(PATH, task.token);
        if (connection == null) {
            // With no connection there is no check, and checkPassed keeps its earlier value.
            return;
        }
        try {
            task.checkPassed.set(connection.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (IOException e) {
            // A failed read is logged and leaves checkPassed unchanged; the finally block
            // disconnects on every path.
            Logger.warn(DeviceUtils.TAG, PATH, e);
        } finally {
            connection.disconnect();
        }
    }
}
