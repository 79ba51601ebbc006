/*
 * A stack walked along the container tree, starting from false. The override and settings calls
 * read its top, while hasOverride and isEnabled only ask whether any id is chosen.
 */
package com.apptimize;

import java.util.Set;

/**
 * The experiments chosen on the device (by id). While a choice is in force it overrides targeting:
 * the top holds whether the current experiment, or the one enclosing the current node, is chosen.
 */
class KeyFilter extends TypedStack<ExperimentContainer, Boolean> implements DeviceFlags, Settings {
    private final Set<Long> chosenIds;

    KeyFilter(Set<Long> chosenIds) {
        super(ExperimentContainer.class, false);
        this.chosenIds = chosenIds;
    }

    @Override
    protected Boolean convert(ExperimentContainer container) {
        // Only an experiment gets a fresh answer, whether its id is chosen; any other container
        // takes the current top, so with chosen ids {7} a variant under experiment 7 gets true and
        // experiment 8 gets false.
        if (container instanceof Experiment) {
            return chosenIds.contains(((Experiment) container).getId());
        }
        return peek();
    }

    @Override
    public boolean hasOverride() {
        return !chosenIds.isEmpty();
    }

    @Override
    public Boolean getOverride() {
        return peek();
    }

    @Override
    public boolean isForceEnabled() {
        return peek();
    }

    @Override
    public boolean isEnabled() {
        return hasOverride();
    }

    @Override
    public boolean isActive() {
        return peek();
    }
}
