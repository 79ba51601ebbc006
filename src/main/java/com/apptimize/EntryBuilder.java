/*
 * Collects the parts of one results upload and turns them into a JSON string in build. Plain lists
 * and maps are converted with JSONObject.wrap, while the queue item and the batch supply their own
 * JSON.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the body of one results upload.
 */
class EntryBuilder {
    private final List entries;
    private final QueueItem item;
    private final EventBatch batch;
    private final Map attributeSnapshot;
    private final Map attributes;
    private final long lastSync;
    private final List messages;

    EntryBuilder(List entries, QueueItem item, EventBatch batch, Map attributeSnapshot, Map attributes,
                 long lastSync, List messages) {
        this.entries = entries;
        this.item = item;
        this.batch = batch;
        this.attributeSnapshot = attributeSnapshot;
        this.attributes = attributes;
        this.lastSync = lastSync;
        this.messages = messages;
    }

    String build() throws JSONException {
        JSONObject body = new JSONObject();
        // JSONObject.wrap turns a null into JSONObject.NULL, so the key is still written, holding
        // a JSON null.
        body.put("entries", JSONObject.wrap(entries));
        // Both item and batch have toJson called on them directly, so neither can be null.
        body.put("item", item.toJson());
        body.put("results", batch.toJson());
        body.put("attributeSnapshot", JSONObject.wrap(attributeSnapshot));
        body.put("attributes", JSONObject.wrap(attributes));
        // lastSync is written as a number, not as a string.
        body.put("lastSync", lastSync);
        body.put("messages", JSONObject.wrap(messages));
        return body.toString();
    }
}
