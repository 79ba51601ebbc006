/*
 * CountdownCallback reads this when the last key of an event comes back.
 */
package com.apptimize;

/**
 * Whether TaskDispatcher still runs the next step when an event's keys can't be worked out.
 */
enum DispatchMode {
    SKIP_ON_ERROR,
    RUN_ON_ERROR
}
