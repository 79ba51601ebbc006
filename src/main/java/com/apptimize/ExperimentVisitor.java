/*
 * Walks the configuration tree and, for each node the composite condition accepts, writes into
 * maps the caller owns: active ids and their results entries, variable values with the id of the
 * experiment that set them, and view rules. visit(Experiment) must come before the visits of the
 * nodes inside it, since setValue tags each value with the experiment visited last. composite and
 * endCondition are read through peek, so they must be assigned before any visit runs.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Records what the active experiments set: each active experiment's id and results entry, and the
 * values and view rules of its variants (and of the condition values inside it).
 */
class ExperimentVisitor extends AcceptAllVisitor {
    private final Map<Long, ExperimentEntry> pending;
    private final Map<Long, ExperimentEntry> reporting;
    private final Set<Long> activeIds;
    private final Map<String, ExperimentValue> values;
    private final Map<String, Long> valueIds;
    private final List<Rule> rules;
    PassThroughEvaluator endCondition;
    CompositeConditionEvaluator composite;
    private Experiment current;

    ExperimentVisitor(Map<Long, ExperimentEntry> pending, Map<Long, ExperimentEntry> reporting, Set<Long> activeIds,
                      Map<String, ExperimentValue> values, Map<String, Long> valueIds, List<Rule> rules,
                      Environment environment) {
        this.pending = pending;
        this.reporting = reporting;
        this.activeIds = activeIds;
        this.values = values;
        this.valueIds = valueIds;
        this.rules = rules;
    }

    @Override
    public boolean visit(Experiment experiment) {
        // current is set whether or not the experiment is active, so any later setValue tags its
        // value with the enclosing experiment's id.
        current = experiment;
        if (composite.peek()) {
            Long id = experiment.getId();
            activeIds.add(id);
            ExperimentEntry entry = pending.get(id);
            // An entry already pending for this id is reused, so results gathered earlier carry
            // over; otherwise a fresh entry is built from the experiment.
            reporting.put(id, entry != null ? entry : new ExperimentEntry(experiment));
        }
        return true;
    }

    @Override
    public boolean visit(Variant variant) {
        if (composite.peek()) {
            // A later variant or condition value with the same name replaces an earlier one, and
            // its experiment id replaces the earlier id as well.
            for (Map.Entry<String, ExperimentValue> entry : variant.getValues().entrySet()) {
                setValue(entry.getKey(), entry.getValue());
            }
            rules.addAll(variant.getRules());
        }
        return true;
    }

    @Override
    public boolean visit(Constants constants) {
        // A null peek means no condition value is in force at this node, so nothing is set.
        ConditionValue conditionValue = endCondition.peek();
        if (conditionValue != null && composite.peek()) {
            setValue(conditionValue.getName(), conditionValue.getValue());
        }
        return true;
    }

    private void setValue(String name, ExperimentValue value) {
        values.put(name, value);
        valueIds.put(name, current.getId());
    }
}
