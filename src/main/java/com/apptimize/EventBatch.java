/*
 * Keeps the pending experiment results both as an ordered list and, for active experiments, by
 * experiment id, and round-trips them through JSON. toJson writes the list, the active ids taken
 * from the map's keys, and the version. fromJson rebuilds the map by keeping only the entries
 * whose id is in that active list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The experiments' results waiting for upload, with a version (-1 when not versioned).
 */
class EventBatch {
    private static final String ENTRIES = "entries";
    private static final String ACTIVE = "active";
    private static final String VERSION = "version";

    private final Map<Long, ExperimentEntry> entryMap;
    private final List<ExperimentEntry> entries;
    private final long version;

    /**
     * A new batch is empty, with version 0.
     */
    EventBatch() {
        this(new HashMap<Long, ExperimentEntry>(), new ArrayList<ExperimentEntry>(), 0L);
    }

    EventBatch(Map<Long, ExperimentEntry> entryMap, List<ExperimentEntry> entries, long version) {
        this.entryMap = entryMap;
        this.entries = entries;
        this.version = version;
    }

    long getVersion() {
        return version;
    }

    Map<Long, ExperimentEntry> getEntryMap() {
        return entryMap;
    }

    List<ExperimentEntry> getEntries() {
        return entries;
    }

    JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (ExperimentEntry entry : entries) {
            array.put(entry.toJson());
        }
        JSONObject json = new JSONObject();
        json.put(ENTRIES, array);
        // Only the map's keys are written as active; each entry is written in full once, in list
        // order.
        json.put(ACTIVE, new JSONArray(entryMap.keySet()));
        json.put(VERSION, version);
        return json;
    }

    static EventBatch fromJson(JSONObject json, Environment environment) throws JSONException {
        List<Long> active = new ArrayList<Long>();
        // All three keys are required: getJSONArray and getLong throw JSONException when one is
        // missing.
        JSONArray ids = json.getJSONArray(ACTIVE);
        for (int i = 0; i < ids.length(); i++) {
            active.add(ids.getLong(i));
        }
        Map<Long, ExperimentEntry> entryMap = new HashMap<Long, ExperimentEntry>();
        List<ExperimentEntry> entries = new ArrayList<ExperimentEntry>();
        JSONArray array = json.getJSONArray(ENTRIES);
        for (int i = 0; i < array.length(); i++) {
            ExperimentEntry entry = ExperimentEntry.fromJson(array.getJSONObject(i), environment);
            entries.add(entry);
            // If two entries carry the same active id, the later one in the array ends up in the
            // map.
            if (active.contains(entry.experiment.getId())) {
                entryMap.put(entry.experiment.getId(), entry);
            }
        }
        return new EventBatch(entryMap, entries, json.getLong(VERSION));
    }
}
