/*
 * An immutable declaration whose constructor also adds it to DeclaredVariables, so each instance
 * is registered exactly once, at creation.
 */
package com.apptimize;

/**
 * A dynamic variable the app declares: a name, a type tag (the element type too for lists and
 * maps), a default value and an optional description. Declaring one makes it known to the live
 * editor. Its value is read through the running engine's getVariableValue.
 */
public class ApptimizeVar<T> {
    final String name;
    final String type;
    final String nestedType;
    final T defaultValue;
    final String description;

    public ApptimizeVar(String name, String type, String nestedType, T defaultValue, String description) {
        this.name = name;
        this.type = type;
        this.nestedType = nestedType;
        this.defaultValue = defaultValue;
        this.description = description;
        // This runs from the constructor, so the instance is published before construction ends.
        // Every field is assigned first, so the registry already sees them set.
        DeclaredVariables.add(this);
    }
}
