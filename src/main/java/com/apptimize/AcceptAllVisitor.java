/*
 * Gives every ConfigVisitor method a default that returns true and does nothing else, one per node
 * type. Subclasses override only the node types they handle and inherit this default for the rest.
 */
package com.apptimize;

public class AcceptAllVisitor implements ConfigVisitor {

    @Override
    public boolean visit(UpdateEvent event) {
        return true;
    }

    @Override
    public boolean visit(VariantGroup variantGroup) {
        return true;
    }

    @Override
    public boolean visit(ConfigSnapshot snapshot) {
        return true;
    }

    @Override
    public boolean visit(Experiment experiment) {
        return true;
    }

    @Override
    public boolean visit(Variant variant) {
        return true;
    }

    @Override
    public boolean visit(Constants constants) {
        return true;
    }

    @Override
    public boolean visit(Style style) {
        return true;
    }

    @Override
    public boolean visit(Section section) {
        return true;
    }
}
