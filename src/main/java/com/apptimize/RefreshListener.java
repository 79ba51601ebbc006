/*
 * Route listener that does no work on the notifying thread: each event posts a task with DEFAULT
 * dispatch that asks the owner to send its snapshot.
 */
package com.apptimize;

/**
 * Sends the new state hash of ExperimentManager's results to the other processes when they change.
 */
class RefreshListener implements EventRouter.RouteListener {
    final ExperimentManager owner;
    final Environment environment;

    RefreshListener(ExperimentManager owner, Environment environment) {
        this.owner = owner;
        this.environment = environment;
    }

    @Override
    public void onEvent() {
        // Posts once per event, so a burst of events sends that many snapshots.
        environment.getScheduler().post(Dispatch.DEFAULT, new Runnable() {
            @Override
            public void run() {
                owner.sendSnapshot();
            }
        });
    }
}
