/*
 * A value object with final fields holding the variant's id, the test cycle and the variant's
 * number, each returned by its own getter.
 */
package com.apptimize;

/**
 * One participation or enrollment: a variant in a test cycle.
 */
final class TrackingInfo {
    private final long variantId;
    private final int cycle;
    private final int variantNumber;

    TrackingInfo(long variantId, int cycle, int variantNumber) {
        this.variantId = variantId;
        this.cycle = cycle;
        this.variantNumber = variantNumber;
    }

    long getVariantId() {
        return variantId;
    }

    int getCycle() {
        return cycle;
    }

    int getVariantNumber() {
        return variantNumber;
    }
}
