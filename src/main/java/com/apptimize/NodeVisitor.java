/*
 * Adapts the typed ConfigVisitor interface to a single method. Each typed visit overload forwards
 * its node to visitNode, so a subclass handles every node kind with one body. The boolean that
 * visitNode returns is returned unchanged from whichever overload was called.
 */
package com.apptimize;

/** A visitor that treats every kind of configuration node alike. */
abstract class NodeVisitor implements ConfigVisitor {
    /**
     * Receives every node kind; its result becomes the result of the visit call.
     */
    abstract boolean visitNode(ConfigNode node);

    @Override
    public boolean visit(UpdateEvent event) {
        return visitNode(event);
    }

    @Override
    public boolean visit(VariantGroup variantGroup) {
        return visitNode(variantGroup);
    }

    @Override
    public boolean visit(ConfigSnapshot snapshot) {
        return visitNode(snapshot);
    }

    @Override
    public boolean visit(Experiment experiment) {
        return visitNode(experiment);
    }

    @Override
    public boolean visit(Variant variant) {
        return visitNode(variant);
    }

    @Override
    public boolean visit(Constants constants) {
        return visitNode(constants);
    }

    @Override
    public boolean visit(Style style) {
        return visitNode(style);
    }

    @Override
    public boolean visit(Section section) {
        return visitNode(section);
    }
}
