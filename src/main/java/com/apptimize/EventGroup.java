/*
 * Holds one rule with the criteria lists that gate it and converts the group to and from JSON,
 * parsing criteria through UpdateEvent.parseCriteria.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A rule that applies when any of one criteria list, or all of another, match.
 */
class EventGroup {
    private static final String ANY = "any";
    private static final String ALL = "all";
    private static final String RULE = "rule";

    private final List<Criterion> anyCriteria;
    private final List<Criterion> allCriteria;
    private final Rule rule;

    EventGroup(List<Criterion> anyCriteria, List<Criterion> allCriteria, Rule rule) {
        this.anyCriteria = anyCriteria;
        this.allCriteria = allCriteria;
        this.rule = rule;
    }

    List<Criterion> getAnyCriteria() {
        return anyCriteria;
    }

    /** May be null: then the group needs no further criteria. */
    List<Criterion> getAllCriteria() {
        return allCriteria;
    }

    Rule getRule() {
        return rule;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(ANY, Criterion.toJsonArray(anyCriteria));
        // The all list is optional: a null list is left out of the JSON, and fromJson turns a
        // missing key back into null.
        if (allCriteria != null) {
            json.put(ALL, Criterion.toJsonArray(allCriteria));
        }
        // The rule is stored as a one-element array, which is why fromJson reads only element 0.
        json.put(RULE, Rule.toJsonArray(Collections.singletonList(rule)));
        return json;
    }

    static EventGroup fromJson(JSONObject json, Environment environment) throws JSONException {
        JSONArray all = json.optJSONArray(ALL);
        // The any list and the rule array are required; a missing one makes getJSONArray throw
        // JSONException.
        return new EventGroup(UpdateEvent.parseCriteria(json.getJSONArray(ANY), environment),
                all == null ? null : UpdateEvent.parseCriteria(all, environment),
                Rule.fromJsonArray(json.getJSONArray(RULE)).get(0));
    }
}
