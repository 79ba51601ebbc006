/*
 * Decides whether an experiment container is active by combining the value on top of its own stack
 * with session flags, device flags and, for Experiment containers, the top value of a range
 * evaluator. The collaborators are injected through the static setters, which assign the field and
 * return the same object. keyFilter is dereferenced on every convert call, timestampHolder on
 * every call that gets past the override, and rangeEvaluator only for Experiment containers, so
 * each must be set before such a call.
 */
package com.apptimize;

class CompositeConditionEvaluator extends TypedStack<ExperimentContainer, Boolean> {

    SessionFlags timestampHolder;
    RangeConditionEvaluator rangeEvaluator;
    DeviceFlags keyFilter;

    public CompositeConditionEvaluator() {
        super(ExperimentContainer.class, true);
    }

    @Override
    protected Boolean convert(ExperimentContainer container) {
        // A device override on a SecondaryContainer decides the result outright; no other flag is
        // consulted.
        if (keyFilter.hasOverride() && container instanceof SecondaryContainer) {
            return keyFilter.getOverride();
        }
        // Starts from the value returned by peek; the next two checks can only turn it to false.
        boolean result = peek();
        if (!timestampHolder.isEnabled()) {
            result = false;
        }
        if (container instanceof Experiment && !(rangeEvaluator.peek())) {
            result = false;
        }
        // The forcing checks come last, so either forced flag yields true even when the session is
        // disabled or the range check failed; for example, a disabled session with isForceEnabled
        // true still returns true.
        if (timestampHolder.isForced()) {
            result = true;
        }
        if (keyFilter.isForceEnabled()) {
            result = true;
        }
        return result;
    }

    static RangeConditionEvaluator setRangeEvaluator(CompositeConditionEvaluator evaluator, RangeConditionEvaluator rangeEvaluator) {
        evaluator.rangeEvaluator = rangeEvaluator;
        return rangeEvaluator;
    }

    static SessionFlags setSessionFlags(CompositeConditionEvaluator evaluator, SessionFlags sessionFlags) {
        evaluator.timestampHolder = sessionFlags;
        return sessionFlags;
    }

    static DeviceFlags setDeviceFlags(CompositeConditionEvaluator evaluator, DeviceFlags deviceFlags) {
        evaluator.keyFilter = deviceFlags;
        return deviceFlags;
    }

}
