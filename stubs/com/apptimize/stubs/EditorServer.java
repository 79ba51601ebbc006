/*
 * A stand-in for the live editor's server, which can't be had here. It is a small websocket server
 * on 127.0.0.1 (port from the system property "editor.port"; unset or 0 takes a free one)
 * that accepts the SDK's live connection, records what arrives (gunzipped, as strings) and can send
 * the app a message (gzipped, as the SDK expects).
 */
package com.apptimize.stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class EditorServer extends WebSocketServer {
    private final List<String> received = new ArrayList<>();
    private final CountDownLatch started = new CountDownLatch(1);

    public EditorServer() {
        super(new InetSocketAddress("127.0.0.1", Integer.getInteger("editor.port", 0)));
        setReuseAddr(true);
    }

    /** Starts the server and waits until it listens. */
    public void startAndWait() throws InterruptedException {
        start();
        started.await(5, TimeUnit.SECONDS);
    }

    /** The address the SDK connects to. */
    public String getUrl() {
        return "ws://127.0.0.1:" + getPort() + "/";
    }

    /** Sends a message to the connected app, gzipped. */
    public void sendToApp(String json) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        broadcast(bytes.toByteArray());
    }

    /** What has arrived so far; waits up to timeoutMs for at least count messages. */
    public synchronized List<String> awaitReceived(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (received.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return new ArrayList<>(received);
    }

    private synchronized void record(String message) {
        received.add(message);
        notifyAll();
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        byte[] data = new byte[message.remaining()];
        message.get(data);
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
            record(new String(gzip.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            record(new String(data, StandardCharsets.UTF_8));
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        record(message);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }
}
