/*
 * Abstract keyed setting with typed getValue and setValue; a setting reports itself writable
 * unless a subclass overrides isReadOnly.
 */
package com.apptimize;

public abstract class Setting<T> {

    public abstract String getKey();

    public abstract T getValue();

    public abstract void setValue(T value);

    public boolean isReadOnly() {
        return false;
    }
}
