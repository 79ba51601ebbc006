package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the synced state of a stored client state (no values evaluated yet).
 */
class StateFactory {
    private static final String TAG = StateFactory.class.getSimpleName();

    static SyncedState create(String state, Environment environment) {
        if (state == null) {
            return null;
        }
        try {
            return new SyncedState(QueueItem.fromJson(new JSONObject(state), environment),
                    new HashMap<String, ExperimentValue>(), new HashMap<String, ExperimentValue>(),
                    new HashMap<String, Long>(), new HashSet<Long>(), new HashSet<String>(), new ArrayList<Rule>());
        } catch (JSONException e) {
            Logger.error(TAG, state, e);
            environment.getErrorReporter().report(ErrorCode.JSON_ERROR, e);
            return null;
        }
    }
}
