/*
 * Fills itself with a ConfigBundle when it is built, under keys taken from ConfigBundle.strings.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A ConfigBundle as JSON: its rules, id and label under the bundle's own keys. */
class ConfigJson extends JSONObject {
    ConfigJson(ConfigBundle bundle) {
        try {
            put(ConfigBundle.strings[0], Rule.toJsonArray(bundle.items));
            put(ConfigBundle.strings[2], bundle.id);
            put(ConfigBundle.strings[1], bundle.label);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
