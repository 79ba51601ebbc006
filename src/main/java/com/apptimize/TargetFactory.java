/*
 * Builds a PathKey from a map of three entries: the class's full name, the type and the position.
 * A null type or position is stored as a null value, which HashMap allows; a null class throws on
 * getName.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/** Builds the path key of one node of the view tree. */
final class TargetFactory {
    static final String CLASS = "class";
    static final String TYPE = "type";
    static final String POSITION = "position";

    private TargetFactory() {
    }

    static PathKey create(Class<?> targetClass, String type, Integer position) {
        Map<String, Object> key = new HashMap<String, Object>();
        key.put(CLASS, targetClass.getName());
        key.put(TYPE, type);
        key.put(POSITION, position);
        return new PathKey(key);
    }
}
