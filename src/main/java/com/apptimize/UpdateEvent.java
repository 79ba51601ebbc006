/*
 * Holds one configuration update and converts it to and from JSON. toJson writes the config
 * snapshot, optional criteria, groups, storage flags, experiments as positional arrays, result
 * ids, priority, version and context key. fromJson reads the same layout back in the given
 * environment. As a ConfigNode its only child is the config snapshot, so a visitor moves from the
 * update into the configuration tree. getEntries and getResults return the same list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A configuration update: the configuration tree, the criteria and groups that decide its rules,
 * the flags it stores, the tests it runs and the results it asks for.
 */
class UpdateEvent extends Event implements ConfigNode {
    private static final String CONFIG = "config";
    private static final String CRITERIA = "criteria";
    private static final String GROUPS = "groups";
    private static final String STORAGE = "storage";
    private static final String EXPERIMENTS = "experiments";
    private static final String RESULTS = "results";
    private static final String PRIORITY = "priority";
    private static final String VERSION = "version";
    private static final String CONTEXT = "context";

    private final ConfigSnapshot config;
    /**
     * Null and empty mean different things: null writes no criteria key, while an empty list
     * writes an empty array.
     */
    private final List<Criterion> criteria;
    private final List<EventGroup> groups;
    private final Map<String, Boolean> storageValues;
    private final List<ExperimentInfo> experiments;
    private final List<ResultEntry> results;
    private final int priority;
    private final int version;
    private final String contextKey;

    UpdateEvent(ConfigSnapshot config, List<Criterion> criteria, List<EventGroup> groups,
                Map<String, Boolean> storageValues, List<ExperimentInfo> experiments, List<ResultEntry> results,
                int priority, int version, String contextKey) {
        this.config = config;
        this.criteria = criteria;
        this.groups = groups;
        this.storageValues = storageValues;
        this.experiments = experiments;
        this.results = results;
        this.priority = priority;
        this.version = version;
        this.contextKey = contextKey;
    }

    @Override
    int getPriority() {
        return priority;
    }

    @Override
    String getContextKey() {
        return contextKey;
    }

    @Override
    List<ResultEntry> getEntries() {
        return results;
    }

    @Override
    int getVersion() {
        return version;
    }

    List<ResultEntry> getResults() {
        return results;
    }

    /** May be null: then the update needs no criteria. */
    List<Criterion> getCriteria() {
        return criteria;
    }

    List<EventGroup> getGroups() {
        return groups;
    }

    Map<String, Boolean> getStorageValues() {
        return storageValues;
    }

    List<ExperimentInfo> getExperiments() {
        return experiments;
    }

    /** The test variant with this variant id, or null. */
    ExperimentInfo findExperiment(Long variantId) {
        // Scans the list in order and returns the first experiment whose variant id matches. A
        // null id matches none, so the result is then null.
        for (ExperimentInfo info : experiments) {
            if (variantId != null && info.getVariantId() == variantId) {
                return info;
            }
        }
        return null;
    }

    @Override
    public boolean accept(ConfigVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        // The config snapshot is the only child, so criteria, groups and experiments are not
        // visited through this node.
        return Collections.<ConfigNode>singletonList(config);
    }

    @Override
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(CONFIG, config.toJson());
        // Criteria are written only when present; fromJson reads them with optJSONArray and turns
        // a missing key back into null.
        if (criteria != null) {
            json.put(CRITERIA, Criterion.toJsonArray(criteria));
        }
        JSONArray groupsJson = new JSONArray();
        for (EventGroup group : groups) {
            groupsJson.put(group.toJson());
        }
        json.put(GROUPS, groupsJson);
        // new JSONObject(map) makes each flag a boolean member, which fromJson reads back with
        // getBoolean.
        json.put(STORAGE, new JSONObject(storageValues));
        JSONArray experimentsJson = new JSONArray();
        for (ExperimentInfo info : experiments) {
            // Each experiment is written as a positional array: [testId, testName, variantId,
            // variantName, variantNumber, cycle, expirationTime], with JSONObject.NULL when there
            // is no expiration. fromJson reads the same indexes, so any change to the order must
            // be made in both places.
            experimentsJson.put(new JSONArray().put(info.getTestId()).put(info.getTestName())
                    .put(info.getVariantId()).put(info.getVariantName()).put(info.getVariantNumber())
                    .put(info.getCycle()).put(info.getExpirationTime() == null ? JSONObject.NULL : info.getExpirationTime()));
        }
        json.put(EXPERIMENTS, experimentsJson);
        JSONArray resultsJson = new JSONArray();
        for (ResultEntry result : results) {
            // A null result id becomes JSON null, so the array keeps one slot per result and
            // fromJson rebuilds the same count.
            resultsJson.put(result.getResultId() == null ? JSONObject.NULL : result.getResultId());
        }
        json.put(RESULTS, resultsJson);
        json.put(PRIORITY, priority);
        json.put(VERSION, version);
        // In org.json, put with a null value removes the key, so a null contextKey leaves no
        // context member, and fromJson's optString maps that back to null.
        json.put(CONTEXT, contextKey);
        return json;
    }

    static UpdateEvent fromJson(JSONObject json, Environment environment) throws JSONException {
        // Only criteria are optional. A missing groups, storage, experiments, results, config,
        // priority or version key throws JSONException.
        JSONArray criteriaJson = json.optJSONArray(CRITERIA);
        List<EventGroup> groups = new ArrayList<EventGroup>();
        JSONArray groupsJson = json.getJSONArray(GROUPS);
        for (int i = 0; i < groupsJson.length(); i++) {
            groups.add(EventGroup.fromJson(groupsJson.getJSONObject(i), environment));
        }
        Map<String, Boolean> storage = new HashMap<String, Boolean>();
        JSONObject storageJson = json.getJSONObject(STORAGE);
        for (Iterator<String> keys = storageJson.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // getBoolean also accepts the strings "true" and "false"; any other value throws
            // JSONException.
            storage.put(key, storageJson.getBoolean(key));
        }
        List<ExperimentInfo> experiments = new ArrayList<ExperimentInfo>();
        JSONArray experimentsJson = json.getJSONArray(EXPERIMENTS);
        for (int i = 0; i < experimentsJson.length(); i++) {
            JSONArray info = experimentsJson.getJSONArray(i);
            experiments.add(new ExperimentInfo(info.getLong(0), info.getString(1), info.getLong(2), info.getString(3),
                    info.getInt(4), info.getInt(5), info.isNull(6) ? null : info.getLong(6)));
        }
        List<ResultEntry> results = new ArrayList<ResultEntry>();
        JSONArray resultsJson = json.getJSONArray(RESULTS);
        for (int i = 0; i < resultsJson.length(); i++) {
            // A null slot gives a ResultEntry with a null id, matching what toJson writes.
            results.add(new ResultEntry(resultsJson.isNull(i) ? null : resultsJson.getLong(i)));
        }
        return new UpdateEvent(ConfigSnapshot.fromJson(json.getJSONObject(CONFIG), environment),
                criteriaJson == null ? null : parseCriteria(criteriaJson, environment), groups, storage, experiments,
                results, json.getInt(PRIORITY), json.getInt(VERSION), json.optString(CONTEXT, null));
    }

    /**
     * Takes the array itself rather than a key, so it throws on any element that is not an object;
     * an empty array gives an empty list, not null.
     */
    static List<Criterion> parseCriteria(JSONArray array, Environment environment) throws JSONException {
        List<Criterion> list = new ArrayList<Criterion>();
        for (int i = 0; i < array.length(); i++) {
            list.add(Criterion.fromJson(array.getJSONObject(i), environment));
        }
        return list;
    }
}
