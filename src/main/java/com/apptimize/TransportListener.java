/*
 * On connect it sends the attribute keys first and the variables second. Each incoming message
 * goes to handleMessage together with the reporter's own environment, and a disconnect sets
 * syncing to false.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * SyncReporter's listener on its SocketConnection.
 */
class TransportListener implements RequestCallback {
    final SyncReporter reporter;

    TransportListener(SyncReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onConnected() {
        reporter.sendKeys();
        reporter.sendVariables();
    }

    @Override
    public void onMessage(JSONObject json) {
        reporter.handleMessage(json, reporter.environment);
    }

    @Override
    public void onDisconnected() {
        // not synced again until the server says so; messages are queued meanwhile
        reporter.setSyncing(false);
    }
}
