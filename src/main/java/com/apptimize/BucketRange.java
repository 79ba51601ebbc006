/*
 * An immutable pair; for example (0, 50) holds buckets 0 through 49.
 */
package com.apptimize;

/** The buckets [start, end) that an experiment takes. */
class BucketRange {
    private final int start;
    private final int end;

    BucketRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    int getStart() {
        return start;
    }

    int getEnd() {
        return end;
    }
}
