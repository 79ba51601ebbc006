package com.apptimize;

import org.json.JSONObject;

public interface RequestCallback {
    void onStart();

    void onResult(JSONObject json);

    void onFinish();
}
