/*
 * A stateless condition whose JSON form is an object holding only the USER_ID flag set to true.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The user id as bucketing seed. */
class UserIdCondition extends Condition {
    @Override
    JSONObject toJson() throws JSONException {
        return new JSONObject().put(USER_ID, true);
    }
}
