package com.apptimize;

class RangeConditionEvaluator extends TypedStack<Experiment, Boolean> {

    private BucketContext currentValue;

    public RangeConditionEvaluator() {
        super(Experiment.class, true);
    }

    @Override
    protected Boolean convert(Experiment container) {
        boolean flag = BuildFlags.debug;
        boolean containerResult = peek();
        for (BucketRange range : container.getAllocation().getRanges()) {
            if (containerResult && BucketContext.bucketOf((currentValue)).intValue() >= range.getStart() && BucketContext.bucketOf((currentValue)).intValue() < range.getEnd()) {
                return true;
            }
            if(flag) break;
        }
        return false;
    }

    static BucketContext setCurrentValue(RangeConditionEvaluator evaluator, BucketContext value) {
        evaluator.currentValue = value;
        return value;
    }
}
