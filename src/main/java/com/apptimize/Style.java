/*
 * A leaf of the configuration tree holding one style value. accept hands it to the visitor's
 * overload for Style, and getChildren always returns an empty immutable list, so a traversal stops
 * here.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

/** A style value of a visual change. */
class Style implements ConfigNode {
    private final Object value;

    Style(Object value) {
        this.value = value;
    }

    Object getValue() {
        return value;
    }

    @Override
    public boolean accept(ConfigVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        return Collections.emptyList();
    }
}
