/*
 * Names for where the app stands: not started, first start, restart, stopped.
 */
package com.apptimize;

enum ActivityState {
    NONE, FIRST_START, RESTART, STOPPED
}
