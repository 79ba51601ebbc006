/*
 * Runs one side of a socket sync session. It keeps four flags (paused, disabled, initialized,
 * syncing) that decide when the transport is opened or shut down. It routes each incoming server
 * message by its type field to the config store, the variable registry or the tracking delegate.
 * It also builds outgoing JSON messages. Messages sent through sendOrQueue wait in a bounded queue
 * until a particular incoming type sets syncing, and that drains the queue. Every key, type name
 * and log text is read from the string table that the static initializer fills, so each index
 * below depends on that table's order.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncReporter {
    static final String TAG = SyncReporter.class.getSimpleName();
    static int depth = 0;
    /**
     * Filled once at class load and then only read; each strings[n] below means the entry decoded
     * from position n, so reordering the encoded table changes every lookup that uses it.
     */
    private static final String[] strings;

    static {
        // Each entry is decoded into the same position in strings, so table order is the contract
        // with every index used in the methods.
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    // Reverses the XOR applied to the string table
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key repeats every five characters; for example the character at position 7 gives
            // 7 % 5 = 2 and is XORed with 105, and position 10 starts the cycle again with 123.
            switch (index % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 49;
                    break;
            }
            // XOR with the same key is its own inverse, so applying this loop twice to a string
            // returns the original characters.
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded texts share one canonical String instance.
        return new String(chars).intern();
    }

    final SocketConnection transport;
    final String appKey;
    final String userId;
    final String sdkVersion;
    private final VariableRegistry variableRegistry;
    private final ConfigStore store;
    /**
     * Holds messages from sendOrQueue while syncing is false, with a capacity of 10; what happens
     * to an eleventh message depends on BoundedQueue.
     */
    private final BoundedQueue<JSONObject> pendingQueue = new BoundedQueue<>(10);
    Environment environment;
    TrackingDelegate trackingDelegate;
    private boolean disabled;
    private boolean paused = false;
    private boolean syncing = false;
    /**
     * Starts as true, so requestSync never reports an initial connect until setInitialized(false)
     * has been called.
     */
    private boolean initialized = true;

    public SyncReporter(String appKey, String userId, String sdkVersion, SocketConnection transport, ConfigStore store, VariableRegistry variableRegistry, Environment environment, boolean disabled) {
        this.appKey = appKey;
        this.userId = userId;
        this.sdkVersion = sdkVersion;
        this.transport = transport;
        this.store = store;
        this.variableRegistry = variableRegistry;
        this.environment = environment;
        this.disabled = disabled;
        store.addListener(new StoreListener(this));
    }

    public synchronized void requestSync(){
        // For example, paused=false, disabled=false and initialized=false give true; if any one of
        // them is set, the listener is installed with false.
        boolean isInitialConnect = !paused && !disabled && !initialized;
        transport.setListener(new TransportListener(this), isInitialConnect);
    }

    synchronized void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    private synchronized boolean isSyncing() {
        return syncing;
    }

    public void attach(LifecycleObservable foreground) {
        foreground.addCallback(new ForegroundListener(this));
    }

    public void setTrackingDelegate(TrackingDelegate trackingDelegate) {
        this.trackingDelegate = trackingDelegate;
    }

    /**
     * true shuts the transport down; false goes through sendIfReady, which opens it unless the
     * reporter is paused or disabled.
     */
    synchronized void setInitialized(boolean initialized) {
        this.initialized = initialized;
        if (initialized) {
            flushTransport();
        }
        else {
            sendIfReady();
        }
    }

    public synchronized void setDisabled(boolean disabled) {
        // Repeating the current value returns early, so the transport is not shut down or reopened
        // a second time.
        if(this.disabled == disabled) return;

        this.disabled = disabled;

        if(disabled) flushTransport();
        else sendIfReady();
    }

    public synchronized void pause() {
        // No method in this class sets paused back to false, so from here on sendIfReady returns
        // at once and the transport is never reopened from this class.
        this.paused = true;
        flushTransport();
    }

    private void flushTransport() {
        transport.shutdown();
    }

    /**
     * Opens the transport only when it is neither paused nor disabled and initialized is false; in
     * every other state it does nothing.
     */
    private synchronized void sendIfReady() {
        if(paused) return;
        if(disabled) return;
        if(!initialized) {
            transport.open();
            return;
        }
    }

    /**
     * Compares the type field against table entries one branch at a time, so the first match wins;
     * a type that matches no entry is logged and the connection is reset. The environment
     * parameter shadows the field and is used only for parsing updates.
     */
    public void handleMessage(JSONObject message, final Environment environment) {
        String type = message.optString(strings[21]);
        if (type == null) {
            Logger.warn(TAG, strings[32]);
            transport.reset();
            return;
        }
        if (type.equals(strings[18])) {
            store.reset();
            if (trackingDelegate != null) {
                trackingDelegate.refresh();
            }
        } else if (type.equals(strings[43])) {
            logMessage(message);
        } else if (type.equals(strings[42])) {
            rejectMessage(message);
        } else if (type.equals(strings[30])) {
            resetStore();
        } else if (type.equals(strings[27])) {
            // nothing to do for this type
        } else if (type.equals(strings[39])) {
            variableRegistry.reload();
        } else if (type.equals(strings[37])) {
            if (trackingDelegate == null) {
                Logger.info(TAG, strings[22]);
            } else {
                trackingDelegate.handleAdd(message);
            }
        } else if (type.equals(strings[17])) {
            if (trackingDelegate == null) {
                Logger.info(TAG, strings[25]);
            } else {
                trackingDelegate.handleRemove(message);
            }
        } else if (type.equals(strings[28])) {
            if (trackingDelegate == null) {
                Logger.info(TAG, strings[36]);
            } else {
                trackingDelegate.handleClear(message);
            }
        } else if (type.equals(strings[34])) {
            if (trackingDelegate == null) {
                Logger.info(TAG, strings[38]);
            } else {
                trackingDelegate.handleUpdate(message);
            }
        } else if (type.equals(strings[41])) {
            if (trackingDelegate == null) {
                Logger.info(TAG, strings[23]);
            } else {
                trackingDelegate.handleReplace(message);
                trackingDelegate.refresh();
            }
        } else if (type.equals(strings[26])) {
            // syncing is set before the queue is drained, so any later sendOrQueue call sends at
            // once instead of adding to a queue that has already been emptied.
            setSyncing(true);
            SyncNotifier.notifySynced();
            sendQueued();
        } else if (type.equals(strings[35])) {
            if (trackingDelegate == null) {
                Logger.info(TAG, strings[44]);
            } else {
                trackingDelegate.handleSelect(message);
            }
        } else if (type.equals(strings[48])) {
            try {
                // The store applies the parsed update first, and the timestamp sent with the
                // results is then built from the store's getters, so it reflects the state after
                // apply; a parse or JSON failure is only logged, and nothing is sent.
                UpdateEvent result = UpdateEvent.fromJson(message.getJSONObject(strings[24]), environment);
                store.apply(result);
                sendResults(result.getResults(), new Timestamp(store.getServerTime(), store.getClientTime(), store.getMonotonicTime(), store.getBootTime(), store.getSequenceNumber(),
                        store.getSessionNumber(), TimestampSource.SERVER, -1));
            } catch (UpdateParseException e) {
                Logger.error(TAG, strings[29], e);
            } catch (JSONException e) {
                Logger.error(TAG, strings[31], e);
            }
        } else if (type.equals(strings[19])) {
            sendKeys();
        } else if (type.equals(strings[46])) {
            // An error with a code field of 8 pauses the reporter and returns without a reset; any
            // other code, including a missing one read as 0, is logged and resets the connection.
            if(message.optInt(strings[45]) == 8) {
                pause();
                String errorUrl = "";
                // The endpoint is added to the error text only when it differs from this table
                // entry.
                if (!strings[47].equals(transport.getEndpoint())) {
                    errorUrl = strings[16] + transport.getEndpoint();
                }
                Logger.error(TAG, strings[49] + errorUrl + strings[20]);
                return;
            } else {
                Logger.verbose(TAG, strings[40] + message);
                transport.reset();
            }
        } else {
            Logger.verbose(TAG, strings[33] + message);
            transport.reset();
        }
    }

    public boolean isTransportReady() {
        return transport.isConnected();
    }

    /**
     * Wraps the payload under a fixed key next to a fixed type value and sends it at once,
     * whatever the syncing state; a JSON failure is logged at debug level and the message is
     * dropped.
     */
    public void sendMessage(JSONObject message) {
        JSONObject wrapper = new JSONObject();
        try {
            wrapper.put(strings[66], strings[67]);
            wrapper.put(strings[68], message);
            transport.send(wrapper);
        } catch (JSONException e) {
            Logger.debug(TAG, strings[65], e);
        }
    }

    /**
     * Before the syncing message arrives, messages go into the bounded queue instead of the
     * transport.
     */
    public void sendOrQueue(JSONObject message) {
        if (isSyncing()) {
            sendMessage(message);
        } else {
            pendingQueue.add(message);
        }
    }

    private void sendQueued() {
        // drain empties the queue, and the messages are sent in the order it returns them through
        // the same wrapper as a direct send.
        for (JSONObject message : pendingQueue.drain()) {
            sendMessage(message);
        }
    }

    public void logMessage(JSONObject message) {
        try {
            String text = message.getString(strings[50]);
            Logger.debug(TAG, strings[52] + text);
        } catch (JSONException e) {
            Logger.debug(TAG, strings[51], e);
        }
    }

    private void rejectMessage(JSONObject message) {
        // Any message routed here makes handleMessage throw UnsupportedOperationException to its
        // caller.
        throw new UnsupportedOperationException(strings[64]);
    }

    private void resetStore() {
        store.reset();
    }

    public void sendEvent(String name, EventType type, Map<String, Object> properties) {
        try {
            JSONObject eventMessage = new JSONObject();
            eventMessage.put(strings[58], strings[54]);
            eventMessage.put(strings[53], name);
            eventMessage.put(strings[55], type.getKey());
            // The properties map becomes a nested JSON object under its own key, next to the name
            // and the type's key.
            JSONObject propertiesHash = new JSONObject(properties);
            eventMessage.put(strings[57], propertiesHash);
            sendMessage(eventMessage);
        } catch (JSONException e) {
            Logger.warn(TAG, strings[56]);
        }
    }

    public void sendLog(String level) {
        JSONObject logMessage = new JSONObject();
        try {
            logMessage.put(strings[0], strings[3]);
            logMessage.put(strings[1], level);
            // Log and timestamp messages use sendOrQueue and may wait for syncing; events and
            // results use sendMessage and go out at once.
            sendOrQueue(logMessage);
        } catch (JSONException e) {
            Logger.warn(TAG, strings[2]);
        }
    }

    public void sendTimestamp(long timestamp) {
        JSONObject message = new JSONObject();
        try {
            message.put(strings[61], strings[60]);
            message.put(strings[62], timestamp);
            sendOrQueue(message);
            // The debug line is written even when the message was only queued.
            DebugLog.log(strings[59]);
        } catch (JSONException e) {
            Logger.warn(TAG, strings[63]);
        }
    }

    public void sendResults(List<ResultEntry> results, Timestamp latestTimestamp) {
        try {
            JSONObject message = new JSONObject();
            message.put(strings[13], strings[12]);
            JSONArray messageResults = new JSONArray();
            for (ResultEntry result : results) {
                Long resultId = result.getResultId();
                // Results without an id are left out; if all of them lack one, an empty array is
                // still sent.
                if (resultId != null) {
                    messageResults.put(new ResultJson(this, resultId, result, latestTimestamp));
                }
            }
            message.put(strings[15], messageResults);
            sendMessage(message);
        } catch (JSONException e) {
            Logger.warn(TAG, strings[14]);
        }
    }

    public void sendKeys() {
        try {
            JSONObject message = new JSONObject();
            message.put(strings[8], strings[10]);
            JSONArray keys = new JSONArray();
            for (String k : store.getAttributesByType(UserIdentity.defaultType()).keySet()) {
                keys.put(k);
            }
            message.put(strings[9], keys);
            // sends the message bare, without the wrapper that sendMessage adds, and it does not
            // wait for syncing.
            transport.send(message);
        } catch (JSONException e) {
            Logger.warn(TAG, strings[11]);
        }
    }

    public void sendVariables() {
        try {
            JSONObject message = new JSONObject();
            message.put(strings[5], strings[4]);
            JSONArray apptimizeVariables = new JSONArray();
            // Combines every declared variable list into one array; each variable is written with
            // its default key and its current value.
            for (List<ApptimizeVar> varList : DeclaredVariables.getAll().values()) {
                for (ApptimizeVar var : varList) {
                    String type = VariableUtils.getDefaultKey(var);
                    Object data = VariableUtils.getValue(var);

                    VariableJson newVariable = new VariableJson(this, var, type, data);
                    apptimizeVariables.put(newVariable);
                }
            }
            message.put(strings[7], apptimizeVariables);
            // Like sendKeys, this sends straight through the transport with no wrapper and no
            // queueing.
            transport.send(message);
        } catch (JSONException e) {
            Logger.warn(TAG, strings[6]);
        }
    }
}
