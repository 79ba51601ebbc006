/*
 * Holds one string seed and writes it under VALUE. JSONObject.put with a null value removes the
 * key, so a null seed serializes as an empty object.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A fixed bucketing seed. */
class ValueCondition extends Condition {
    private final String value;

    ValueCondition(String value) {
        this.value = value;
    }

    String getValue() {
        return value;
    }

    @Override
    JSONObject toJson() throws JSONException {
        return new JSONObject().put(VALUE, value);
    }
}
