/*
 * Pairs one experiment with its metric values and a deleted mark, and round-trips all three
 * through JSON. Metrics are written as a JSON object of names to numbers and read back with
 * setValue, so loaded values replace rather than add.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The results of one experiment: its metrics, kept until they are uploaded.
 */
class ExperimentEntry {
    private static final String EXPERIMENT = "experiment";
    private static final String METRICS = "metrics";
    private static final String DELETED = "deleted";

    final Experiment experiment;
    final Metrics metrics = new Metrics();
    private boolean deleted;

    ExperimentEntry(Experiment experiment) {
        this.experiment = experiment;
    }

    void markDeleted() {
        deleted = true;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(EXPERIMENT, experiment.toJson());
        json.put(METRICS, new JSONObject(metrics.values));
        json.put(DELETED, deleted);
        return json;
    }

    static ExperimentEntry fromJson(JSONObject json, Environment environment) throws JSONException {
        ExperimentEntry entry = new ExperimentEntry(Experiment.fromJson(json.getJSONObject(EXPERIMENT), environment));
        JSONObject metrics = json.getJSONObject(METRICS);
        for (Iterator<String> keys = metrics.keys(); keys.hasNext(); ) {
            String name = keys.next();
            // getDouble turns any numeric value into a double, so integer metrics come back as
            // doubles.
            entry.metrics.setValue(name, metrics.getDouble(name));
        }
        // deleted is required; a missing key makes getBoolean throw JSONException.
        entry.deleted = json.getBoolean(DELETED);
        return entry;
    }

    /** Metric name to value. */
    static class Metrics {
        final Map<String, Double> values = new HashMap<String, Double>();

        synchronized void setValue(String name, double value) {
            values.put(name, value);
        }

        /**
         * Adds to an existing value or starts at the given one: 2.0 followed by addValue 3.0
         * leaves 5.0.
         */
        synchronized void addValue(String name, double value) {
            Double old = values.get(name);
            values.put(name, old == null ? value : old + value);
        }
    }
}
