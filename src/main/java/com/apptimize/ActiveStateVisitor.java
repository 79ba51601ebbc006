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

    static CompositeConditionEvaluator _access$1802(ActiveStateVisitor visitor, CompositeConditionEvaluator active) {
        visitor.composite = active;
        return active;
    }
}
