/*
 * Subclasses compute the value for an evaluation context, write their own JSON form and report a
 * missing value; the constructor ignores its owner argument.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Where a rule's attribute value comes from. */
abstract class Source {

    Source(Object owner) {
    }

    abstract Object getValue(EvaluationContext context);

    abstract void writeTo(JSONObject json) throws JSONException;

    /** True when the value compares as a version string. */
    boolean isVersionValue(EvaluationContext context) {
        // Returns false by default, so only subclasses that override this compare their values as
        // versions.
        return false;
    }

    abstract void reportMissingValue();
}
