package com.apptimize;

/**
 * Passes each node on to its visitor (when it has one), tracing the node's targeting state:
 * targeting, forced by the device, on.
 */
class PassThroughVisitor implements ConfigVisitor {
    private final ConfigVisitor visitor;
    TimestampHolder timestampHolder;
    KeyFilter keyFilter;
    CompositeConditionEvaluator composite;

    PassThroughVisitor(ConfigVisitor visitor) {
        this.visitor = visitor;
    }

    private boolean pass(ConfigNode node) {
        DebugLog.log(node.getClass().getSimpleName(), timestampHolder.isEnabled(), keyFilter.isForceEnabled(),
                composite.peek());
        return visitor == null || node.accept(visitor);
    }

    @Override
    public boolean visit(UpdateEvent event) {
        return pass(event);
    }

    @Override
    public boolean visit(VariantGroup variantGroup) {
        return pass(variantGroup);
    }

    @Override
    public boolean visit(ConfigSnapshot snapshot) {
        return pass(snapshot);
    }

    @Override
    public boolean visit(Experiment experiment) {
        return pass(experiment);
    }

    @Override
    public boolean visit(Variant variant) {
        return pass(variant);
    }

    @Override
    public boolean visit(Constants constants) {
        return pass(constants);
    }

    @Override
    public boolean visit(Style style) {
        return pass(style);
    }

    @Override
    public boolean visit(Section section) {
        return pass(section);
    }
}
