/*
 * Websocket callbacks; text and binary frames arrive through separate methods, and a close carries
 * its code and reason.
 */
package com.apptimize;

/**
 * Events of the live connection's websocket (SocketClient), on the socket's thread.
 */
interface ConnectionListener {
    void onOpen();

    void onTextMessage(String message);

    void onBinaryMessage(byte[] data);

    void onClose(int code, String reason);

    void onError(Exception e);
}
