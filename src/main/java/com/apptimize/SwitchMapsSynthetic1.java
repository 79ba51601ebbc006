package com.apptimize;

/**
 * Case numbers of the tracker's switches, indexed by the enum's ordinal (0: no case).
 */
class SwitchMapsSynthetic1 {
    static final int[] activityStates = new int[ActivityState.values().length];
    static final int[] trackerStates = new int[TrackerState.values().length];

    static {
        activityStates[ActivityState.FIRST_START.ordinal()] = 1;
        activityStates[ActivityState.STOPPED.ordinal()] = 2;
        activityStates[ActivityState.RESTART.ordinal()] = 3;
        trackerStates[TrackerState.STARTED.ordinal()] = 1;
        trackerStates[TrackerState.STOP_PENDING.ordinal()] = 2;
        trackerStates[TrackerState.INITIAL.ordinal()] = 3;
        trackerStates[TrackerState.STOPPED.ordinal()] = 4;
    }
}
