package com.apptimize;

class ActiveStateVisitor extends AcceptAllVisitor {

    private final Sink sink;

    private CompositeConditionEvaluator active;

    public ActiveStateVisitor(Sink sink) {
        this.sink = sink;
    }

    @Override
    public boolean visit(Experiment experiment) {
        if (active.evaluate()) {
            sink.add(experiment.getKey());
        }
        return true;
    }

    static CompositeConditionEvaluator _access$1802(ActiveStateVisitor visitor, CompositeConditionEvaluator active) {
        visitor.active = active;
        return active;
    }
}
