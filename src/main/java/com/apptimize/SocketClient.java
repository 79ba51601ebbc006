/*
 * Wraps Java-WebSocket so callers see one connection they can restart. The header pairs are copied
 * into a map once, each connect builds a new Client, and every Client callback must pass isCurrent
 * before it reaches the ConnectionListener. All reads and writes of the client field happen under
 * the SocketClient monitor, and Client takes that same monitor when it checks whether it is still
 * the live one.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

/**
 * The live connection's websocket, on Java-WebSocket's client. connect() doesn't block and may be
 * called again after a close: a WebSocketClient connects only once, so each attempt takes a new one
 * and the events of a dropped one are ignored. close() works in any state and the close is always
 * reported to the listener.
 */
class SocketClient {
    private final URI uri;
    private final Map<String, String> headers = new HashMap<>();
    private final ConnectionListener listener;
    private Client client;

    SocketClient(URI uri, ConnectionListener listener, List<Pair<String, String>> headers) {
        this.uri = uri;
        this.listener = listener;
        for (Pair<String, String> header : headers) {
            // If several pairs use the same header name, the last one wins, because each pair is
            // put into the map.
            this.headers.put(header.first, header.second);
        }
    }

    synchronized void connect() {
        // Any previous Client is replaced without being closed. From now on its events fail
        // isCurrent, and if it opens late, its onOpen closes it.
        client = new Client(uri, headers);
        client.connect();
    }

    synchronized void send(byte[] data) {
        // Data sent while the socket is connecting or after it has closed is dropped, not queued.
        if (client != null && client.isOpen()) {
            client.send(data);
        }
    }

    synchronized void close() {
        if (client != null && client.isOpen()) {
            // the socket reports its own close
            client.close();
            return;
        }
        // not open (not yet, still connecting, or closed): drop it and report the close here
        client = null;
        // The report runs on the worker pool, so the listener is not called from inside this
        // synchronized block. CloseFrame.NEVER_CONNECTED with an empty reason tells the listener
        // that no socket was open.
        TaskExecutors.worker.execute(() -> listener.onClose(CloseFrame.NEVER_CONNECTED, ""));
    }

    private class Client extends WebSocketClient {
        Client(URI uri, Map<String, String> headers) {
            super(uri, headers);
        }

        private boolean isCurrent() {
            synchronized (SocketClient.this) {
                // Liveness is decided by identity with the field, so a Client dropped by close or
                // replaced by connect counts as stale even while its socket is still open.
                return client == this;
            }
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            if (isCurrent()) {
                listener.onOpen();
            } else {
                // A stale Client that finishes its handshake late is closed at once. Its later
                // onClose is ignored because it is still not current.
                close();
            }
        }

        @Override
        public void onMessage(String message) {
            if (isCurrent()) {
                listener.onTextMessage(message);
            }
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            // The buffer's remaining bytes are copied out before the check, so the buffer is used
            // up whether or not the message is delivered.
            byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            if (isCurrent()) {
                listener.onBinaryMessage(data);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if (isCurrent()) {
                listener.onClose(code, reason);
            }
        }

        @Override
        public void onError(Exception e) {
            if (isCurrent()) {
                listener.onError(e);
            }
        }
    }
}
