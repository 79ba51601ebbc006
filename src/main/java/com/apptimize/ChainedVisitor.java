package com.apptimize;

/** Shows each node to two visitors in turn; goes on into the children when both say so. */
class ChainedVisitor implements ConfigVisitor {
    private final ConfigVisitor first;
    private final ConfigVisitor second;

    ChainedVisitor(ConfigVisitor first, ConfigVisitor second) {
        this.first = first;
        this.second = second;
    }

    private boolean both(ConfigNode node) {
        return node.accept(first) & node.accept(second);
    }

    @Override
    public boolean visit(UpdateEvent event) {
        return both(event);
    }

    @Override
    public boolean visit(VariantGroup variantGroup) {
        return both(variantGroup);
    }

    @Override
    public boolean visit(ConfigSnapshot snapshot) {
        return both(snapshot);
    }

    @Override
    public boolean visit(Experiment experiment) {
        return both(experiment);
    }

    @Override
    public boolean visit(Variant variant) {
        return both(variant);
    }

    @Override
    public boolean visit(Constants constants) {
        return both(constants);
    }

    @Override
    public boolean visit(Style style) {
        return both(style);
    }

    @Override
    public boolean visit(Section section) {
        return both(section);
    }
}
