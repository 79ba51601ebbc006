/*
 * Two read-only flags that a caller asks of the current container's evaluated targeting.
 */
package com.apptimize;

/** Whether the current container's targeting lets it be on, and whether it is forced on. */
interface SessionFlags {
    boolean isEnabled();

    boolean isForced();
}
