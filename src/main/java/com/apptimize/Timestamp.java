package com.apptimize;

/**
 * A time stamp anchored on the server's clock, sent with SyncReporter's results.
 */
class Timestamp {
    final long serverTime;
    final long clientTime;
    final long monotonicTime;
    final long bootTime;
    final long sequenceNumber;
    final long sessionNumber;
    final TimestampSource source;
    final int version;

    Timestamp(long serverTime, long clientTime, long monotonicTime, long bootTime, long sequenceNumber,
              long sessionNumber, TimestampSource source, int version) {
        this.serverTime = serverTime;
        this.clientTime = clientTime;
        this.monotonicTime = monotonicTime;
        this.bootTime = bootTime;
        this.sequenceNumber = sequenceNumber;
        this.sessionNumber = sessionNumber;
        this.source = source;
        this.version = version;
    }
}
