package com.apptimize;

import org.json.JSONObject;

class JsonWrapper
extends Condition {
    private JSONObject json;

    @Override
    public JSONObject toJson() {
        return this.json;
    }

    private JsonWrapper(JSONObject json) {
        this.json = json;
    }

    JsonWrapper(JSONObject json, AccessMarker marker) {
        this(json);
    }
}
