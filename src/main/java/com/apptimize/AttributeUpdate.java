/*
 * A map holding one key and its value, built for a single change.
 */
package com.apptimize;

import java.util.HashMap;

/**
 * A change of one user attribute.
 */
class AttributeUpdate extends HashMap<String, Object> {
    AttributeUpdate(EventSink sink, String key, Object value) {
        put(key, value);
    }
}
