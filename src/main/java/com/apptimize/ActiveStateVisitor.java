/*
 * Adds each visited experiment's key to the sink when composite.peek() is true; composite must be
 * assigned before visiting, since the constructor leaves it null.
 */
package com.apptimize;

class ActiveStateVisitor extends AcceptAllVisitor {

    private final Sink sink;

    CompositeConditionEvaluator composite;

    public ActiveStateVisitor(Sink sink) {
        this.sink = sink;
    }

    @Override
    public boolean visit(Experiment experiment) {
        if (composite.peek()) {
            sink.add(experiment.getKey());
        }
        return true;
    }
}
