/*
 * Narrows Action's value to Long. The cast in getValue holds because the only constructor takes a
 * Long, and a null value stays null.
 */
package com.apptimize;

/**
 * A rule action bound to a view event (by name); its value is the variant id whose participation
 * is recorded when that event happens.
 */
public class AttributeEntry extends Action {
    private final String name;

    public AttributeEntry(long event, String name, Long value) {
        super(event, value);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public Long getValue() {
        return (Long) super.getValue();
    }
}
