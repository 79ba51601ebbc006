/*
 * The four states of a lifecycle tracker, declared from initial to stopped.
 */
package com.apptimize;

enum TrackerState {
    INITIAL, STARTED, STOP_PENDING, STOPPED
}
