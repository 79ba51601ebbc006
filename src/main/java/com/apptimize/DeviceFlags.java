/*
 * A device-side override: whether one is set, its value, and whether forced enabling is on.
 */
package com.apptimize;

/** The device's own choice of experiments, which overrides targeting. */
interface DeviceFlags {
    boolean hasOverride();

    Boolean getOverride();

    boolean isForceEnabled();
}
