package com.apptimize;

/** Marks the package constructors that stand for private ones. */
final class AccessMarker {
    private AccessMarker() {
    }
}
