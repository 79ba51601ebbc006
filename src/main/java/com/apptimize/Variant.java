/*
 * Parses an experiment variant from JSON, holds its key, named values and view rules, and writes
 * it back under the same three keys. In the ConfigNode visitor walk it is a leaf. A parsed variant
 * round-trips, except that a missing values object or rules array comes back as an empty one. Each
 * value is parsed by Constants.parse with the environment it is given, and rules go through Rule's
 * array helpers in both directions.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** What an experiment sets when it is on: variable values and view rules. */
class Variant implements ConfigNode {
    private static final String KEY = "key";
    private static final String VALUES = "values";
    private static final String RULES = "rules";

    private final String key;
    private final Map<String, ExperimentValue> values;
    private final List<Rule> rules;

    Variant(String key, Map<String, ExperimentValue> values, List<Rule> rules) {
        this.key = key;
        this.values = values;
        this.rules = rules;
    }

    static Variant fromJson(JSONObject json, Environment environment) throws JSONException {
        Map<String, ExperimentValue> values = new HashMap<String, ExperimentValue>();
        // optJSONObject gives null both when the key is missing and when it holds a non-object,
        // and either case leaves the variant with no values.
        JSONObject valuesJson = json.optJSONObject(VALUES);
        if (valuesJson != null) {
            for (Iterator<String> names = valuesJson.keys(); names.hasNext(); ) {
                String name = names.next();
                // getJSONObject throws when an entry is not an object, so one malformed value
                // makes the whole variant fail to parse.
                values.put(name, Constants.parse(valuesJson.getJSONObject(name), environment));
            }
        }
        JSONArray rules = json.optJSONArray(RULES);
        // getString throws JSONException when the key is missing. A missing rules array becomes an
        // immutable empty list, so rules is never null.
        return new Variant(json.getString(KEY), values,
                rules == null ? Collections.<Rule>emptyList() : Rule.fromJsonArray(rules));
    }

    JSONObject toJson() throws JSONException {
        JSONObject valuesJson = new JSONObject();
        for (Map.Entry<String, ExperimentValue> entry : values.entrySet()) {
            valuesJson.put(entry.getKey(), entry.getValue().toJson());
        }
        return new JSONObject().put(KEY, key).put(VALUES, valuesJson).put(RULES, Rule.toJsonArray(rules));
    }

    String getKey() {
        return key;
    }

    Map<String, ExperimentValue> getValues() {
        return values;
    }

    List<Rule> getRules() {
        return rules;
    }

    @Override
    public boolean accept(ConfigVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        // No children, so visitors reach the values and rules only through the getters.
        return Collections.emptyList();
    }
}
