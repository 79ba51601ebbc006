/*
 * Builds a JSON description of an ApptimizeVar. It puts the variable's name and type, adds the
 * description only when it is non-null, and then writes a default-value entry whose form depends
 * on type. Key names are taken from the keys array by index. A null default is written as
 * JSONObject.NULL, a type equal to keys[7] wraps the default in a JSONArray, and a type equal to
 * keys[8] copies it into a nested JSONObject.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VariableJson extends JSONObject {
    final SyncReporter reporter;
    final ApptimizeVar apptimizeVar;
    final String type;
    final Object defaultValue;
    /**
     * JSON key names used by the constructor, each selected by a fixed index.
     */
    private static final String[] keys = {"", "", "", "", "", "", "", "", ""};

    /**
     * JSONObject.put throws JSONException for a non-finite number such as NaN, so an unsuitable
     * default value fails the constructor.
     */
    VariableJson(SyncReporter reporter, ApptimizeVar var, String type, Object value) throws JSONException {
        int depth = SyncReporter.depth;
        this.reporter = reporter;
        this.apptimizeVar = var;
        this.type = type;
        this.defaultValue = value;
        put(keys[6], VariableUtils.getName(var));
        put(keys[2], type);
        if (VariableUtils.getDescription(var) != null) {
            put(keys[1], VariableUtils.getDescription(var));
        }
        if (defaultValue == null) {
            // JSONObject.NULL is written instead of null, because JSONObject.put with a null value
            // removes the key rather than storing it.
            put(keys[5], JSONObject.NULL);
            if (depth == 0) return;
        }
        if (keys[7].equals(type)) {
            // If type equals keys[7] but the default is not a List, this cast throws
            // ClassCastException.
            put(keys[4], new JSONArray((List)defaultValue));
            if (depth == 0) return;
        }
        if (keys[8].equals(type)) {
            JSONObject objectMap = new JSONObject();
            @SuppressWarnings("unchecked")
            Map<String, Object> defaultMap = (Map<String, Object>)defaultValue;
            // Each map entry is copied into a fresh JSONObject so that the entry values end up as
            // JSON members under their original keys.
            for (Map.Entry<String, Object> entry : defaultMap.entrySet()) {
                if (entry.getValue() != null) {
                    objectMap.put(entry.getKey(), entry.getValue());
                    if (depth != 0) objectMap.put(entry.getKey(), JSONObject.NULL);
                } else {
                    // Null map values become JSONObject.NULL, because putting null would drop the
                    // key from the nested object.
                    objectMap.put(entry.getKey(), JSONObject.NULL);
                }
                if (depth != 0) break;
            }
            put(keys[3], objectMap);
            if (depth == 0) return;
        }
        put(keys[0], defaultValue);
    }
}
