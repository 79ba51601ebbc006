/*
 * Runs one web socket connection as a state machine guarded by this object's monitor. open() moves
 * from STOPPED to STARTING and starts the session, connect() moves to CONNECTING, onSocketClosed()
 * moves to CONNECTED, and scheduleReconnect() moves to RECONNECT_PENDING with a retry timer of
 * 3000 ms. Incoming text frames are parsed as JSON, and binary frames are gunzipped first. Either
 * kind reaches the single listener only if the state was CONNECTED when checked. Outgoing JSON is
 * gzipped and sent as binary, and shutdown() forces STOPPED until open() is called again.
 */
package com.apptimize;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketConnection {

    /**
     * The url this connection is talking to
     */
    private final String url;
    /**
     * The web socket providing the connection
     */
    private final SocketClient webSocket;
    /**
     * Stop timer made by the task factory in the constructor, wrapping a PipeTask bound to this
     * connection.
     */
    final StopTimer pipe;
    /**
     * The callback interface for new requests
     */
    private RequestCallback listener;

    private final TaskFactory timerFactory;
    /**
     * Holds at most one pending retry: scheduleReconnect cancels any earlier timer before creating
     * a new one, and execute clears the reference when the timer fires.
     */
    private Timer reconnectTimer = null;

    /**
     * The current state of the socket.
     */
    ConnectionState state = ConnectionState.STOPPED;

    /**
     * Set once a connection stall has been logged, cleared again when connected.
     */
    private boolean stallLogged = false;

    private final Environment environment;


    /**
     * Construct a new web socket connection
     * @param url - the url to connect to
     * @param connectionFactory - creates the underlying web socket
     * @param environment - provides the task factory and the session
     */
    public SocketConnection(String url, ConnectionFactory connectionFactory, Environment environment) {
        this.url = url;
        this.environment = environment;
        timerFactory = environment.getTaskFactory();
        final SocketClient localSocket;

        try {
            List extraHeaders = Collections.emptyList();
            // The socket gets a SocketListener bound to this object and an empty header list.
            localSocket = connectionFactory.createSocket(URI.create(url), new SocketListener(this), extraHeaders);
            pipe = this.environment.getTaskFactory().createStopTimer(new PipeTask(this));
        } catch (IllegalStateException e) {
            throw e;
        }

        webSocket = localSocket;
    }

    /**
     * Only one listener may ever be set, and a second call throws. With openImmediately the open
     * happens under the same lock, so no other thread can change the state between registering and
     * opening.
     */
    public void setListener(RequestCallback callback, boolean openImmediately) {
        synchronized(this) {
            if (listener != null) {
                throw new IllegalStateException(messages[13]);
            }
            listener = callback;
            if (openImmediately) {
                open();
            }
        }
    }

    final void connect() {

        synchronized (this) {
            // A call from any state other than RECONNECT_PENDING is warned about but still
            // proceeds, unless the state is STOPPED. In that case nothing happens, so a shutdown
            // outranks a pending retry.
            if (state != ConnectionState.RECONNECT_PENDING) {
                Logger.warn(logTag, messages[18] + state);
            }
            if (state == ConnectionState.STOPPED) {
                Logger.debug(logTag, messages[17]);
                return;
            }


            state = ConnectionState.CONNECTING;
            webSocket.connect();
        }
    }

    /**
     * A stopped connection has its socket closed again, and a closing one is ignored. Every other
     * state becomes CONNECTED. Clearing stallLogged lets the next stall be logged again, and the
     * listener is told only after the lock is released.
     */
    final void onSocketClosed() {
        synchronized (this) {
            if (state == ConnectionState.STOPPED) {
                webSocket.close();
                return;
            } else if (state == ConnectionState.CLOSING) {
                return;
            } else {
                if (state != ConnectionState.CONNECTING) {
                    Logger.warn(logTag, messages[6] + state);
                }
                stallLogged = false;
                state = ConnectionState.CONNECTED;
                DebugLog.onConnected();
            }
        }
        Logger.info(logTag, messages[7]);
        listener.onConnected();
    }

    void handleTextMessage(String message) {

        synchronized (this) {
            // Frames that arrive outside CONNECTED are logged and dropped. Malformed JSON is
            // logged instead of thrown, so a bad frame never reaches the listener.
            if (state != ConnectionState.CONNECTED) {
                Logger.debug(logTag, messages[20] + message);
                return;
            }
        }

        try {
            JSONObject recvJson = new JSONObject(message);
            DebugLog.log("", recvJson);
            listener.onMessage(recvJson);
        } catch (final JSONException e) {
            Logger.error(logTag, messages[19], e);
        }
    }

    void handleBinaryMessage(byte[] bytes) {
        synchronized (this) {
            if (state != ConnectionState.CONNECTED) {
                Logger.debug(logTag, messages[16]);
                return;
            }
        }

        try {
            // Binary frames hold gzip-compressed JSON text, the format send produces.
            // Decompression failures and parse failures are logged with different messages.
            String uncompressed = DataUtils.gzipDecompress(bytes);
            final JSONObject recvJson = new JSONObject(uncompressed);
            DebugLog.log("", recvJson);
            listener.onMessage(recvJson);
        } catch (final IOException e) {
            Logger.error(logTag, messages[15]);
        } catch (final JSONException e) {
            Logger.error(logTag, messages[14], e);
        }
    }

    /**
     * Nothing is logged while closing or stopped. While CONNECTING, repeats are suppressed until
     * onSocketClosed clears stallLogged. In other states it logs each time.
     */
    private synchronized void logStall() {
        if ((state == ConnectionState.CLOSING) || (state == ConnectionState.STOPPED)) {
            return;
        }
        if (stallLogged && state == ConnectionState.CONNECTING) {
            // The stall was already logged
            return;
        } else {
            stallLogged = true;
        }

        String suffix = messages[8];
        // The suffix tells a stall during connecting apart from one in any other state.
        if (state == ConnectionState.CONNECTING) {
            suffix = messages[9];
        }
        Logger.verbose(logTag, suffix + messages[10]);
    }

    /**
     * The socket went down, so schedule another attempt to connect.
     */
    void scheduleReconnect(int code, String reason) {
        // The listener is copied under the lock so onDisconnected can run after the lock is
        // released. The finally block calls it on every path, including the early return for a
        // stopped connection.
        RequestCallback listener = null;

        try {
            synchronized (this) {
                listener = this.listener;
                // A stopped connection is not retried; its session is stopped instead.
                if (state == ConnectionState.STOPPED) {
                    stopSession();
                    return;
                }
                // This must run before the state changes, because logStall reads the previous
                // state to decide whether and what to log.
                logStall();
                state = ConnectionState.RECONNECT_PENDING;
                if (reconnectTimer != null) {
                    reconnectTimer.cancel();
                }

                reconnectTimer = timerFactory.createTimer();
                // The replaced timer was cancelled above, so only the newest timer stays
                // scheduled, firing after 3000 milliseconds.
                reconnectTimer.schedule(new OuterTaskHost( this ), 3000L);
            }
        } finally {
            if(listener != null) {
                listener.onDisconnected();
            }
        }
    }

    /**
     * Called when the reconnect timer fires.
     */
    final void execute() {
        synchronized (this) {
            // Clearing the reference first stops a later scheduleReconnect from cancelling a timer
            // that has already fired. connect re-enters this monitor, which Java allows for the
            // same thread.
            reconnectTimer = null;
            connect();
        }
    }

    /**
     * Log a socket error according to the current state.
     * @param e
     */
    private synchronized void logError(Exception e) {
        // Severity follows the state: errors while closing or stopped are debug, errors outside
        // CONNECTING are warnings, and a connecting failure is reported once at verbose level
        // until a connection clears stallLogged.
        if ((state == ConnectionState.CLOSING) || (state == ConnectionState.STOPPED)) {
            Logger.debug(logTag, messages[2], e);
            return;
        }
        if (state != ConnectionState.CONNECTING) {
            Logger.warn(logTag, messages[0], e);
            return;
        }
        if (stallLogged) {
            // The stall was already logged
            return;
        }
        stallLogged = true;
        Logger.verbose(logTag, messages[1]);
    }

    /**
     * Log the error and close this connection.
     * @param e
     */
    final void fail(Exception e) {
        // Logging first judges the error against the state before reset changes it.
        logError(e);
        reset();
    }

    public boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    /**
     * Close the current web socket; while still connecting a reconnect is scheduled.
     */
    public void reset() {
        synchronized (this) {
            if (state == ConnectionState.STOPPED) {
                return;
            }
            // From CONNECTING the socket is not closed here. The state passes through CLOSING, and
            // scheduleReconnect at once replaces it with RECONNECT_PENDING and schedules a retry.
            // From CONNECTED the socket is closed and the state stays CLOSING. Any other state is
            // only logged.
            if (state == ConnectionState.CONNECTING) {
                DebugLog.onDisconnected();
                state = ConnectionState.CLOSING;
                scheduleReconnect(-1234567, messages[11]);
            } else if (state == ConnectionState.CONNECTED) {
                DebugLog.onDisconnected();
                state = ConnectionState.CLOSING;
                webSocket.close();
            } else {
                Logger.debug(logTag, messages[12]);
            }
        }
    }

    /**
     * Shut down this connection, requires a call to open() to reopen.
     */
    public void shutdown() {
        synchronized (this) {
            DebugLog.onDisconnected();
            webSocket.close();
            // Applies from any state, so a retry timer that fires later finds STOPPED in connect
            // and does nothing.
            state = ConnectionState.STOPPED;
        }
    }

    /**
     * Spin up a new connection if we are not already online
     */
    public void open() {
        synchronized (this) {
            // Only a stopped connection can be opened; in every other state the call is logged and
            // ignored.
            if (state != ConnectionState.STOPPED) {
                Logger.warn(logTag, messages[5]);
                return;
            }
            state = ConnectionState.STARTING;
            startSession();
        }
    }

    /**
     * Register the flush callback and start the session.
     */
    final void startSession() {
        // The flush callback is registered before start, so it is in place for whatever the
        // session does while starting.
        environment.getSession().setFlushCallback(callbackHandler);
        environment.getSession().start();
    }

    final void stopSession() {
        environment.getSession().stop();
    }


    public void send(JSONObject data) {
        synchronized (this) {
            // Data sent while not CONNECTED is dropped and logged with its content. The
            // compression and send below run outside the lock.
            if (state != ConnectionState.CONNECTED) {
                Logger.warn(logTag, messages[3] + data.toString());
                return;
            }
        }
        DebugLog.log("", data);
        try {
            // Goes out as gzip-compressed JSON text in a binary frame, the format
            // handleBinaryMessage expects.
            byte[] compressedData = DataUtils.gzipCompress(data.toString());
            webSocket.send(compressedData);
        } catch (IOException e) {
            Logger.error(logTag, messages[4], e);
        }
    }

    String getEndpoint() {
        return url;
    }

    /**
     * Field initializers run before the constructor body, so this handler exists before open can
     * register it.
     */
    private final FlushCallback callbackHandler = new ConnectionFlushCallback(this);

    /**
     * Filled once in the static block; the code reads entries by index, from 0 to 20.
     */
    private static final String[] messages;

    static {
        // XOR-decode the message strings
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                // The key cycles with the position mod 5. For example, position 7 gives 7 % 5 = 2
                // and key 1. XOR with the same key restores a value, so applying it twice returns
                // the input.
                switch (position % 5) {
                    case 0:
                        key = 28;
                        break;
                    case 1:
                        key = 120;
                        break;
                    case 2:
                        key = 1;
                        break;
                    case 3:
                        key = 100;
                        break;
                    default:
                        key = 120;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        messages = decoded;
        // logTag can be assigned here although it is declared below, because a static final field
        // may be assigned in an earlier static block as long as it is not read there.
        logTag = SocketConnection.class.getSimpleName();
    }

    static final String logTag;
}
