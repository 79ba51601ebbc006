/*
 * An immutable pair: the variant id recorded as the action's event, and an untyped value that
 * subclasses may narrow.
 */
package com.apptimize;

/**
 * One action of a view rule. Its event is the variant id whose participation is recorded when the
 * action reaches a view.
 */
public class Action {
    private final long event;
    private final Object value;

    public Action(long event, Object value) {
        this.event = event;
        this.value = value;
    }

    public long getEvent() {
        return event;
    }

    public Object getValue() {
        return value;
    }
}
