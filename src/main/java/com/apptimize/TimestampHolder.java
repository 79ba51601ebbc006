/*
 * Each container pushed onto the typed stack becomes a pair of booleans computed by convert:
 * enabled, then forced. The three flag methods read the top pair. The base entry {true, false}
 * means enabled and not forced before any container has been pushed.
 */
package com.apptimize;

/**
 * Evaluates each container's rules against the evaluation context. Its top holds whether the
 * conditions of the current container and all enclosing ones hold, and whether the current
 * container's audience takes the user in (which forces it on).
 */
class TimestampHolder extends TypedStack<ExperimentContainer, boolean[]> implements SessionFlags, FilterSource {
    private final EvaluationContext context;

    TimestampHolder(EvaluationContext context) {
        super(ExperimentContainer.class, new boolean[]{true, false});
        this.context = context;
    }

    @Override
    protected boolean[] convert(ExperimentContainer container) {
        // Enabled is ANDed with the parent's flag. For example, a parent of {false, true} gives
        // false for the child whatever the child's own conditions are, so every container nested
        // inside a failing one is disabled too.
        boolean enabled = peek()[0] && Criterion.filterNotMatching(container.getConditions(), context).isEmpty();
        // Forced is not inherited from the parent: it is true as soon as one of this container's
        // own audiences matches.
        return new boolean[]{enabled, !Criterion.filterMatching(container.getAudiences(), context).isEmpty()};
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
