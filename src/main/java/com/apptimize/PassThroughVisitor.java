/*
 * NodeVisitor that logs each node's class with three state flags, then forwards the node to its
 * wrapped visitor.
 */
package com.apptimize;

/**
 * Passes each node on to its visitor (when it has one), tracing the node's targeting state:
 * targeting, forced by the device, on.
 */
class PassThroughVisitor extends NodeVisitor {
    private final ConfigVisitor visitor;
    TimestampHolder timestampHolder;
    KeyFilter keyFilter;
    CompositeConditionEvaluator composite;

    PassThroughVisitor(ConfigVisitor visitor) {
        this.visitor = visitor;
    }

    @Override
    boolean visitNode(ConfigNode node) {
        // timestampHolder, keyFilter and composite must be assigned before the first visit,
        // because every node reads them.
        DebugLog.log(node.getClass().getSimpleName(), timestampHolder.isEnabled(), keyFilter.isForceEnabled(),
                composite.peek());
        // With no wrapped visitor the result is true; otherwise the wrapped visitor's answer is
        // returned.
        return visitor == null || node.accept(visitor);
    }
}
