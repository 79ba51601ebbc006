/*
 * Passes each websocket event to a method of its SocketConnection: text and binary messages go to
 * their handlers, a close goes to scheduleReconnect with its code and reason, and an error goes to
 * fail.
 */
package com.apptimize;

/**
 * Hands the websocket's events to its SocketConnection.
 */
class SocketListener implements ConnectionListener {
    final SocketConnection owner;

    SocketListener(SocketConnection owner) {
        this.owner = owner;
    }

    @Override
    public void onOpen() {
        // onSocketClosed holds SocketConnection's handling of the open socket
        owner.onSocketClosed();
    }

    @Override
    public void onTextMessage(String message) {
        owner.handleTextMessage(message);
    }

    @Override
    public void onBinaryMessage(byte[] data) {
        owner.handleBinaryMessage(data);
    }

    @Override
    public void onClose(int code, String reason) {
        owner.scheduleReconnect(code, reason);
    }

    @Override
    public void onError(Exception e) {
        owner.fail(e);
    }
}
