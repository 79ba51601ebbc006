/*
 * Typed stack over ConditionValue whose convert returns its input unchanged, constructed with null
 * as the second argument.
 */
package com.apptimize;

class PassThroughEvaluator extends TypedStack<ConditionValue, ConditionValue> {

    public PassThroughEvaluator() {
        super(ConditionValue.class, null);
    }

    @Override
    protected ConditionValue convert(ConditionValue passed) {
        return passed;
    }

}
