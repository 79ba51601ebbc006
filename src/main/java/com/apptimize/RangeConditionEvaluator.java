/*
 * Decides whether an experiment's allocation covers the current bucket. convert returns true when
 * the value on its own stack is true and the bucket taken from filterEvaluator lies inside a
 * range; an empty range list gives false.
 */
package com.apptimize;

class RangeConditionEvaluator extends TypedStack<Experiment, Boolean> {

    BucketContext filterEvaluator;

    public RangeConditionEvaluator() {
        super(Experiment.class, true);
    }

    @Override
    protected Boolean convert(Experiment container) {
        boolean debug = Flags.debug;
        boolean containerResult = peek();
        for (BucketRange range : container.getAllocation().getRanges()) {
            // Each range includes its start and excludes its end: for a range from 0 to 50, bucket
            // 49 matches and bucket 50 does not.
            if (containerResult && BucketContext.bucketOf((filterEvaluator)).intValue() >= range.getStart() && BucketContext.bucketOf((filterEvaluator)).intValue() < range.getEnd()) {
                return true;
            }
            if(debug) break;
        }
        return false;
    }

    /**
     * filterEvaluator must be set through this method before convert evaluates a range.
     */
    static BucketContext setCurrentValue(RangeConditionEvaluator evaluator, BucketContext value) {
        evaluator.filterEvaluator = value;
        return value;
    }
}
