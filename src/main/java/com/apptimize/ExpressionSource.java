/*
 * Source whose value is looked up with its expression string as the key in the context's flag map;
 * it is written to JSON under a criterion key and logged when missing.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A value named by an expression over the context's feature flags: the flag of that name. */
class ExpressionSource extends Source {
    private final String expression;

    ExpressionSource(String expression) {
        super(null);
        this.expression = expression;
    }

    @Override
    Object getValue(EvaluationContext context) {
        // An absent flag gives null from the map lookup.
        return context.getFlags().get(expression);
    }

    @Override
    void writeTo(JSONObject json) throws JSONException {
        json.put(Criterion.strings[77], expression);
    }

    @Override
    void reportMissingValue() {
        Logger.debug(Criterion.className, expression);
    }
}
