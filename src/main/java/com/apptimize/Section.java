/*
 * Configuration node that groups child nodes: accept dispatches to the visitor's Section overload
 * and returns its answer, and getChildren returns the list it was built with.
 */
package com.apptimize;

import java.util.List;

/** A grouping of configuration nodes. */
class Section implements ConfigNode {
    private final List<ConfigNode> children;

    Section(List<ConfigNode> children) {
        this.children = children;
    }

    @Override
    public boolean accept(ConfigVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        return children;
    }
}
