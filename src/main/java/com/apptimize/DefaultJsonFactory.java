/*
 * Creates a new DefaultJsonObject on each call and returns it as a plain JSONObject.
 */
package com.apptimize;

import org.json.JSONObject;

class DefaultJsonFactory {
    public static JSONObject createDefault() {
        return new DefaultJsonObject();
    }
}
