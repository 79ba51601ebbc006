/*
 * A name and value pair, written as a two-element JSON array with the name first.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

/** A name and a value, kept as a two-element JSON array. */
class Entry {
    final String name;
    final Object value;

    Entry(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    static Entry fromJson(JSONArray json) throws JSONException {
        // The value is taken as stored, of any JSON type; an array with fewer than two elements
        // throws JSONException.
        return new Entry(json.getString(0), json.get(1));
    }

    JSONArray toJson() {
        return new JSONArray().put(name).put(value);
    }
}
