/*
 * Holds one configured value with its type key and default flag, and converts it to and from JSON.
 * toJson writes the three fields under the shared keys below, and rawValueOf reads the value key
 * back, passing nested JSON through JsonUtils.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A value that the configuration sets for a variable or a code block. */
class ExperimentValue {
    /**
     * These keys are shared by toJson and rawValueOf, so a value that is written reads back under
     * the same name.
     */
    static final String TYPE = "type";
    static final String VALUE = "value";
    static final String DEFAULT = "default";

    private final String variantKey;
    private final Object rawValue;
    private final boolean isDefault;

    ExperimentValue(String variantKey, Object rawValue, boolean isDefault) {
        this.variantKey = variantKey;
        this.rawValue = rawValue;
        this.isDefault = isDefault;
    }

    /** The type key of the value, matched against the variable's. */
    String getVariantKey() {
        return variantKey;
    }

    /** True when the variable keeps the app's default. */
    boolean isDefault() {
        return isDefault;
    }

    Object getRawValue() {
        return rawValue;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(TYPE, variantKey);
        // wrap turns collections, maps and arrays into their JSON forms, so the raw value can be
        // stored whatever its Java shape.
        json.put(VALUE, JSONObject.wrap(rawValue));
        json.put(DEFAULT, isDefault);
        return json;
    }

    /** The raw value of a value's JSON: lists and maps for JSON arrays and objects. */
    static Object rawValueOf(JSONObject json) throws JSONException {
        // opt gives null when the key is absent; only arrays, objects and the JSON null sentinel
        // go through JsonUtils, while strings, numbers and booleans come back as they are.
        Object value = json.opt(VALUE);
        return value instanceof JSONArray || value instanceof JSONObject || JSONObject.NULL.equals(value)
                ? JsonUtils.unwrapJson(value) : value;
    }
}
