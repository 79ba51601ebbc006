/*
 * A Condition whose JSON form is fixed at construction; toJson returns the same stored object on
 * every call.
 */
package com.apptimize;

import org.json.JSONObject;

class JsonWrapper
extends Condition {
    private JSONObject json;

    @Override
    public JSONObject toJson() {
        return this.json;
    }

    JsonWrapper(JSONObject json) {
        this.json = json;
    }
}
