/*
 * A Source whose value is the template with its placeholders filled in by
 * Criterion.substitutePlaceholders from the context's attributes.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/** A value made from a template whose placeholders are filled with the user's attributes. */
class TemplateSource extends Source {
    private final String template;

    TemplateSource(String template) {
        super(null);
        this.template = template;
    }

    @Override
    Object getValue(EvaluationContext context) {
        try {
            return Criterion.substitutePlaceholders(template, context.getAttributes());
        } catch (UnsupportedEncodingException e) {
            Logger.debug(Criterion.className, template, e);
            return null;
        }
    }

    @Override
    void writeTo(JSONObject json) throws JSONException {
        // The JSON key name comes from Criterion's shared string table, so reading the JSON back
        // must use that same entry.
        json.put(Criterion.strings[78], template);
    }

    @Override
    void reportMissingValue() {
        Logger.debug(Criterion.className, template);
    }
}
