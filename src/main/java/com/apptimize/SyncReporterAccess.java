package com.apptimize;

// Marker for ForegroundListener's access constructor.
class SyncReporterAccess {
}
