/*
 * Route listener that serializes the owner's current batch to JSON and writes the text to the
 * results file on the calling thread.
 */
package com.apptimize;

import java.io.IOException;

import org.json.JSONException;

/**
 * Writes ExperimentManager's results to the results file whenever they change.
 */
class ResultsListener implements EventRouter.RouteListener {
    private static final String TAG = ResultsListener.class.getSimpleName();
    final ExperimentManager owner;
    final Environment environment;

    ResultsListener(ExperimentManager owner, Environment environment) {
        this.owner = owner;
        this.environment = environment;
    }

    @Override
    public void onEvent() {
        // Failures don't propagate: a JSON error goes to the error reporter and an I/O error only
        // to the warning log, so the file keeps whatever it held before.
        try {
            EventRouter.resultsFile(environment).write(owner.currentBatch().toJson().toString());
        } catch (JSONException e) {
            environment.getErrorReporter().report(ErrorCode.JSON_ERROR, e);
        } catch (IOException e) {
            Logger.warn(TAG, e.getMessage(), e);
        }
    }
}
