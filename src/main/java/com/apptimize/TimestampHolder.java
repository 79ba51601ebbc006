package com.apptimize;

import java.util.List;

/**
 * Evaluates each container's rules against the evaluation context. Its top holds whether the
 * conditions of the current container and all enclosing ones hold, and whether the current
 * container's audience takes the user in (which forces it on).
 */
class TimestampHolder extends TypedStack<ExperimentContainer, boolean[]> implements SessionFlags, FilterSource {
    private final EvaluationContext timestamp;

    TimestampHolder(EvaluationContext timestamp) {
        super(ExperimentContainer.class, new boolean[]{true, false});
        this.timestamp = timestamp;
    }

    @Override
    protected boolean[] convert(ExperimentContainer container) {
        boolean enabled = peek()[0];
        for (Criterion criterion : container.getConditions()) {
            enabled = enabled && Boolean.TRUE.equals(criterion.evaluate(timestamp));
        }
        return new boolean[]{enabled, matchesAny(container.getAudiences())};
    }

    private boolean matchesAny(List<Criterion> criteria) {
        for (Criterion criterion : criteria) {
            if (Boolean.TRUE.equals(criterion.evaluate(timestamp))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEnabled() {
        return peek()[0];
    }

    @Override
    public boolean isForced() {
        return peek()[1];
    }

    @Override
    public boolean isFiltered() {
        return !peek()[0];
    }
}
