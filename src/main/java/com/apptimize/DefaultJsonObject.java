package com.apptimize;

import org.json.JSONObject;

/** An empty JSON object made by DefaultJsonFactory. */
class DefaultJsonObject extends JSONObject {
}
