/*
 * Reads a bucketing seed from JSON; each subclass writes itself back through toJson.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A seed of a snapshot's bucketing: a fixed value, the user id, or one this SDK keeps as it is. */
abstract class Condition {
    static final String VALUE = "value";
    static final String USER_ID = "userId";

    abstract JSONObject toJson() throws JSONException;

    static Condition fromJson(JSONObject json) throws JSONException {
        // A "value" key wins even when userId is also true; any other object, including one with
        // userId false or missing, is kept whole as a JsonWrapper.
        if (json.has(VALUE)) {
            return new ValueCondition(json.getString(VALUE));
        }
        if (json.optBoolean(USER_ID)) {
            return new UserIdCondition();
        }
        return new JsonWrapper(json);
    }
}
