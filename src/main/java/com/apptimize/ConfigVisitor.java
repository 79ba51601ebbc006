/*
 * Double dispatch for configuration nodes: each node's accept calls the overload for its own kind,
 * and the boolean tells the walker whether to go into the children.
 */
package com.apptimize;

/** Sees each kind of configuration node; a visit returns true to go on into the node's children. */
interface ConfigVisitor {
    boolean visit(UpdateEvent event);

    boolean visit(VariantGroup variantGroup);

    boolean visit(ConfigSnapshot snapshot);

    boolean visit(Experiment experiment);

    boolean visit(Variant variant);

    boolean visit(Constants constants);

    boolean visit(Style style);

    boolean visit(Section section);
}
