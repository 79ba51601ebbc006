package com.apptimize;

/**
 * A listener EventSink keeps for its experiments.
 */
interface ExperimentListener {
}
