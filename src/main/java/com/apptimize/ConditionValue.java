/*
 * A Constants node whose payload gives a name and a value, parsed with the node's environment; the
 * fields stay null until a payload has been handled.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A named value that applies where its targeting holds. */
class ConditionValue extends Constants {
    private static final String NAME = "name";
    private static final String TYPE = "conditionValue";

    private final Environment environment;
    private String name;
    private ExperimentValue value;

    ConditionValue(SessionConfig targeting, RuleSet audience, Environment environment) {
        super(targeting, audience);
        this.environment = environment;
    }

    @Override
    protected void handlePayload(JSONObject payload) {
        try {
            // The fields are set in order, so if the parse fails after the name was read, the new
            // name is kept with the old value (null if there was none); the failure is only
            // logged.
            name = payload.getString(NAME);
            value = Constants.parse(payload, environment);
        } catch (JSONException e) {
            Logger.warn(TYPE, e.getMessage());
        }
    }

    @Override
    public String getType() {
        return TYPE;
    }

    String getName() {
        return name;
    }

    ExperimentValue getValue() {
        return value;
    }
}
