/*
 * A route listener that calls shutDown on the ExperimentManager it was built with each time an
 * event reaches it.
 */
package com.apptimize;

/**
 * Stops ExperimentManager when its router shuts down.
 */
class ShutdownListener implements EventRouter.RouteListener {
    final ExperimentManager owner;

    ShutdownListener(ExperimentManager owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent() {
        owner.shutDown();
    }
}
