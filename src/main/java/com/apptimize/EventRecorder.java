/*
 * Builds each log record as a map stamped with type, time and user id, appends it to a pending
 * list, and gives the uploader copies of that list. A flush is due once a send was asked for or
 * 100 records wait. onSent then drops exactly the records that were sent and clears the request.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The event log: sessions, participations, enrollments, events and attributes, kept until they are uploaded.
 */
class EventRecorder {
    /**
     * Pending size at which shouldFlush turns true without a send request, e.g. when the 100th
     * record is added.
     */
    private static final int FLUSH_COUNT = 100;

    private final Clock clock;
    private final List<Map<String, Object>> pending = new ArrayList<Map<String, Object>>();
    private String userId;
    private boolean flushRequested = false;
    private boolean stopped = false;

    EventRecorder(Clock clock, String userId) {
        this.clock = clock;
        this.userId = userId;
    }

    /**
     * Returns the map even after shutDown so callers can fill it without checks; the filled map is
     * then simply not kept.
     */
    private Map<String, Object> add(String type) {
        Map<String, Object> message = new HashMap<String, Object>();
        message.put("type", type);
        message.put("time", clock.now());
        message.put("userId", userId);
        if (!stopped) {
            pending.add(message);
        }
        return message;
    }

    private static List<Map<String, Object>> toMaps(List<TrackingInfo> infos) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (TrackingInfo info : infos) {
            list.add(toMap(info));
        }
        return list;
    }

    private static Map<String, Object> toMap(TrackingInfo info) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("variantId", info.getVariantId());
        map.put("cycle", info.getCycle());
        map.put("variantNumber", info.getVariantNumber());
        return map;
    }

    synchronized void recordSession(int version, Set<Long> ids, List<TrackingInfo> infos) {
        Map<String, Object> message = add("session");
        message.put("version", version);
        // The id set is copied into a list, so later changes to the caller's set don't reach the
        // record.
        message.put("ids", new ArrayList<Long>(ids));
        message.put("participations", toMaps(infos));
    }

    synchronized void recordParticipation(Set<Long> ids, List<TrackingInfo> infos) {
        Map<String, Object> message = add("participation");
        message.put("ids", new ArrayList<Long>(ids));
        message.put("participations", toMaps(infos));
    }

    synchronized void recordEnrollment(TrackingInfo info) {
        add("enrollment").putAll(toMap(info));
    }

    synchronized void recordEvent(String name, EventType type, Map<String, Object> arguments) {
        Map<String, Object> message = add("event");
        message.put("name", name);
        message.put("eventType", type.getKey());
        // Copies the arguments so the caller may reuse its map after the call.
        message.put("arguments", new HashMap<String, Object>(arguments));
    }

    synchronized void recordAttributes(String name, Map<String, Object> values) {
        Map<String, Object> message = add("attributes");
        message.put("name", name);
        message.put("values", new HashMap<String, Object>(values));
    }

    synchronized void sendItems(List<PathKey> items) {
        queueItems(items);
        flushRequested = true;
    }

    synchronized void queueItems(List<PathKey> items) {
        add("items").put("items", String.valueOf(items));
    }

    synchronized boolean shouldFlush() {
        return flushRequested || pending.size() >= FLUSH_COUNT;
    }

    synchronized List<Map<String, Object>> getPendingMessages() {
        // Returns a new list of the same map objects, which onSent needs in order to find them by
        // identity.
        return new ArrayList<Map<String, Object>>(pending);
    }

    /** Drops the messages that the server has taken. */
    synchronized void onSent(List<Map<String, Object>> messages, HttpURLConnection connection) {
        for (Map<String, Object> message : messages) {
            for (int i = 0; i < pending.size(); i++) {
                // Matching by identity rather than equals keeps two records with equal contents
                // apart; records added after the snapshot stay pending.
                if (pending.get(i) == message) {
                    pending.remove(i);
                    break;
                }
            }
        }
        flushRequested = false;
        // The connection is closed here, so the caller must not read from it afterwards.
        connection.disconnect();
    }

    synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    synchronized void shutDown() {
        stopped = true;
    }
}
