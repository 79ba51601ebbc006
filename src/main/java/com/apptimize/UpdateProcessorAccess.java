package com.apptimize;

/**
 * Marker that lets UpdateProcessor reach TaskDispatcher's constructor.
 */
final class UpdateProcessorAccess {
    private UpdateProcessorAccess() {
    }
}
