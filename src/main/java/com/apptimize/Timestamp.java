/*
 * Stores only serverTime, sequenceNumber and source; the constructor accepts the client, monotonic
 * and boot times, the session number and the version, but does not keep them.
 */
package com.apptimize;

/**
 * A time stamp anchored on the server's clock, sent with SyncReporter's results. Only the parts
 * a result carries (ResultJson) are kept.
 */
class Timestamp {
    final long serverTime;
    final long sequenceNumber;
    final TimestampSource source;

    Timestamp(long serverTime, long clientTime, long monotonicTime, long bootTime, long sequenceNumber,
              long sessionNumber, TimestampSource source, int version) {
        this.serverTime = serverTime;
        this.sequenceNumber = sequenceNumber;
        this.source = source;
    }
}
