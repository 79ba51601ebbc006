/*
 * An experiment value for a code-block test. The variation passed in becomes the raw value, which
 * getMethodName casts back to String. Its JSON gains "test": true. The variantId and data
 * arguments are not stored.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A code-block test's chosen variation: the name of the test's method to run. */
class TestRequest extends ExperimentValue {
    static final String TEST = "test";

    TestRequest(String testName, String variation, boolean isDefault, Object variantId, Object data) {
        super(testName, variation, isDefault);
    }

    String getMethodName() {
        return (String) getRawValue();
    }

    @Override
    JSONObject toJson() throws JSONException {
        return super.toJson().put(TEST, true);
    }
}
