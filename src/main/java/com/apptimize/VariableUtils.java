/*
 * Static accessors that read an ApptimizeVar's fields directly, so callers in this package need no
 * accessors on the variable class.
 */
package com.apptimize;

/** Reads a declared variable's parts for the engine and the live editor. */
class VariableUtils {

    static <T> T getDefaultValue(ApptimizeVar<T> var) {
        return var.defaultValue;
    }

    /**
     * Returns the declared default, not any configured value, and is raw-typed where
     * getDefaultValue is typed.
     */
    static Object getValue(ApptimizeVar var) {
        return var.defaultValue;
    }

    static String getName(ApptimizeVar var) {
        return var.name;
    }

    /** The type tag: what a configured value for this variable must carry, and what the live editor is told. */
    static String getDefaultKey(ApptimizeVar var) {
        return var.type;
    }

    /** The element type of a list or map variable, or null. */
    static String getStringValue(ApptimizeVar var) {
        return var.nestedType;
    }

    static String getDescription(ApptimizeVar var) {
        return var.description;
    }
}
