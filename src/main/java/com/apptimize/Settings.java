/*
 * Two read-only flags about a chosen set of experiments, computed by implementers.
 */
package com.apptimize;

/** Whether a chosen set of experiments is in force, and whether the current one is in it. */
interface Settings {
    boolean isEnabled();

    boolean isActive();
}
