/*
 * An experiment value that also carries a string. getStringValue returns it, and toJson adds it
 * under "elementType" to the JSON built by ExperimentValue.toJson.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A value of a container type (list, map) with the type of its elements. */
class StringValue extends ExperimentValue {
    static final String ELEMENT_TYPE = "elementType";

    private final String stringValue;

    StringValue(String variantKey, String stringValue, Object rawValue, boolean isDefault) {
        super(variantKey, rawValue, isDefault);
        this.stringValue = stringValue;
    }

    /** The type key of the elements. */
    String getStringValue() {
        return stringValue;
    }

    @Override
    JSONObject toJson() throws JSONException {
        return super.toJson().put(ELEMENT_TYPE, stringValue);
    }
}
