/*
 * Holds one test variant's description: the test's id and name, the variant's id, name and number,
 * its cycle and an optional expiration time. Every field is final and set once in the constructor,
 * so an instance never changes after construction.
 */
package com.apptimize;

/**
 * One test variant of a configuration, as EventSink reports it.
 */
final class ExperimentInfo {
    private final long testId;
    private final String testName;
    private final long variantId;
    private final String variantName;
    private final int variantNumber;
    private final int cycle;
    /**
     * Boxed, so it may be null; callers must check before unboxing.
     */
    private final Long expirationTime;

    ExperimentInfo(long testId, String testName, long variantId, String variantName,
                   int variantNumber, int cycle, Long expirationTime) {
        this.testId = testId;
        this.testName = testName;
        this.variantId = variantId;
        this.variantName = variantName;
        this.variantNumber = variantNumber;
        this.cycle = cycle;
        this.expirationTime = expirationTime;
    }

    long getTestId() {
        return testId;
    }

    String getTestName() {
        return testName;
    }

    long getVariantId() {
        return variantId;
    }

    String getVariantName() {
        return variantName;
    }

    int getVariantNumber() {
        return variantNumber;
    }

    int getCycle() {
        return cycle;
    }

    Long getExpirationTime() {
        return expirationTime;
    }
}
