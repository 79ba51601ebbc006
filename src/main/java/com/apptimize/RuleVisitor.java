/*
 * Visitor for the rules pass that collects initial values into the map the caller passes in.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

/**
 * The rules pass: the condition values outside experiments whose targeting holds give the
 * initial values.
 */
class RuleVisitor extends AcceptAllVisitor {
    private final Map<String, ExperimentValue> initialValues;
    PassThroughEvaluator endCondition;
    TimestampHolder timestampHolder;

    RuleVisitor(Map<String, ExperimentValue> initialValues, Map<String, Long> valueIds, List<Rule> rules,
                Environment environment) {
        this.initialValues = initialValues;
    }

    @Override
    public boolean visit(Experiment experiment) {
        // Every experiment answers false, keeping values inside experiments out of the initial
        // values.
        return false;
    }

    @Override
    public boolean visit(Constants constants) {
        ConditionValue conditionValue = endCondition.peek();
        // endCondition and timestampHolder must be set before the walk. A value is kept only when
        // one is current and targeting is enabled, and a later constant with the same name
        // overwrites an earlier one.
        if (conditionValue != null && timestampHolder.isEnabled()) {
            initialValues.put(conditionValue.getName(), conditionValue.getValue());
        }
        return true;
    }
}
