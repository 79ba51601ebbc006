/*
 * A ConfigNode whose children are exactly the list it was built with, not copied. It hands itself
 * to the visitor's group overload of visit.
 */
package com.apptimize;

import java.util.List;

/** A group of variants. */
class VariantGroup implements ConfigNode {
    private final List<ConfigNode> variants;

    VariantGroup(List<ConfigNode> variants) {
        this.variants = variants;
    }

    @Override
    public boolean accept(ConfigVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        return variants;
    }
}
