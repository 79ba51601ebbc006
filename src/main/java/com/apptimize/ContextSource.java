/*
 * A Source whose value is the context's tag set under its name. It writes that name into its JSON
 * and logs the name when the value is missing.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A value of the evaluation context itself: the tag set of that name. */
class ContextSource extends Source {
    private final String name;

    ContextSource(String name, Environment environment) {
        super(environment);
        this.name = name;
    }

    @Override
    Object getValue(EvaluationContext context) {
        return context.getTags().get(name);
    }

    @Override
    void writeTo(JSONObject json) throws JSONException {
        json.put(Criterion.strings[75], name);
    }

    @Override
    void reportMissingValue() {
        Logger.debug(Criterion.className, name);
    }
}
