package com.apptimize;

import java.util.HashMap;

/**
 * A change of one user attribute.
 */
class AttributeUpdate extends HashMap<String, Object> {
    final EventSink sink;

    AttributeUpdate(EventSink sink, String key, Object value) {
        this.sink = sink;
        put(key, value);
    }
}
