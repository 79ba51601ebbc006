/*
 * An Action that, beyond the event and value held by Action, keeps the path of the property to
 * set.
 */
package com.apptimize;

/** A rule action that sets the view property named by its path to its value. */
public class ContextValue extends Action {
    private final String path;

    public ContextValue(long event, String path, Object value) {
        super(event, value);
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
