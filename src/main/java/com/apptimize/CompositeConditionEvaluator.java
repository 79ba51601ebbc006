package com.apptimize;

class CompositeConditionEvaluator extends TypedStack<ExperimentContainer, Boolean> {

    private SessionFlags sessionFlags;
    private RangeConditionEvaluator rangeEvaluator;
    private DeviceFlags deviceFlags;

    public CompositeConditionEvaluator() {
        super(ExperimentContainer.class, true);
    }

    @Override
    protected Boolean convert(ExperimentContainer container) {
        if (deviceFlags.hasOverride() && container instanceof SecondaryContainer) {
            return deviceFlags.getOverride();
        }
        boolean containerResult = peek();
        boolean result = containerResult;
        if (!sessionFlags.isEnabled()) {
            result = false;
        }
        if (container instanceof Experiment && !(rangeEvaluator.peek())) {
            result = false;
        }
        if (sessionFlags.isForced()) {
            result = true;
        }
        if (deviceFlags.isForceEnabled()) {
            result = true;
        }
        return result;
    }

    static RangeConditionEvaluator setRangeEvaluator(CompositeConditionEvaluator evaluator, RangeConditionEvaluator rangeEvaluator) {
        evaluator.rangeEvaluator = rangeEvaluator;
        return rangeEvaluator;
    }

    static SessionFlags setSessionFlags(CompositeConditionEvaluator evaluator, SessionFlags sessionFlags) {
        evaluator.sessionFlags = sessionFlags;
        return sessionFlags;
    }

    static DeviceFlags setDeviceFlags(CompositeConditionEvaluator evaluator, DeviceFlags deviceFlags) {
        evaluator.deviceFlags = deviceFlags;
        return deviceFlags;
    }

}
