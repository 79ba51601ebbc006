/*
 * Reads and writes a list of criteria stored under the "conditions" key, building each entry with
 * Criterion.fromJson in the given environment. fromJson and readCriteria return a new mutable
 * list. DEFAULT shares Collections.emptyList, which throws UnsupportedOperationException on add,
 * so its getCriteria list must stay unchanged.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A node's targeting: the rules that must all hold, read from and written to the node's JSON. */
class SessionConfig {
    private static final String KEY = "conditions";
    /**
     * Stands for a node with no conditions; writeTo on it adds nothing to the JSON.
     */
    static final SessionConfig DEFAULT = new SessionConfig(KEY, Collections.<Criterion>emptyList());

    private final String key;
    private final List<Criterion> criteria;

    SessionConfig(String key, List<Criterion> criteria) {
        this.key = key;
        this.criteria = criteria;
    }

    static SessionConfig fromJson(JSONObject json, Environment environment) throws JSONException {
        return new SessionConfig(KEY, readCriteria(json, KEY, environment));
    }

    static List<Criterion> readCriteria(JSONObject json, String key, Environment environment) throws JSONException {
        List<Criterion> criteria = new ArrayList<Criterion>();
        JSONArray array = json.optJSONArray(key);
        // A missing key makes optJSONArray return null, and the null check then gives an empty
        // list instead of an error; an element that is not an object still throws JSONException.
        for (int i = 0; array != null && i < array.length(); i++) {
            criteria.add(Criterion.fromJson(array.getJSONObject(i), environment));
        }
        return criteria;
    }

    List<Criterion> getCriteria() {
        return criteria;
    }

    void writeTo(JSONObject json) throws JSONException {
        // An empty list writes no key at all, and reading that JSON back gives an empty list
        // again.
        if (!criteria.isEmpty()) {
            json.put(key, Criterion.toJsonArray(criteria));
        }
    }
}
