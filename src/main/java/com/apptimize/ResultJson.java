/*
 * JSONObject filled in its constructor with five entries: the result id, the reporter's user id,
 * and the timestamp's server time, sequence number and source name.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ResultJson extends JSONObject {
    private static final String[] keys = {"", "", "", "", ""};

    ResultJson(SyncReporter reporter, Long resultId, ResultEntry result, Timestamp timestamp) throws JSONException {
        put(keys[0], resultId);
        put(keys[1], reporter.userId);
        put(keys[2], timestamp.serverTime);
        put(keys[3], timestamp.sequenceNumber);
        put(keys[4], timestamp.source.name());
    }
}
