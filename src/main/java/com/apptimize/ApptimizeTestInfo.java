/*
 * An immutable record built inside the package; its getters report the test name, participation
 * and the enrolled variant.
 */
package com.apptimize;

import java.util.Date;

/**
 * What the app is told about one test the user is in.
 */
public class ApptimizeTestInfo {
    private final String testName;
    private final String variantName;
    private final boolean participated;
    private final int variantNumber;
    /**
     * May be null; getEnrolledVariantName treats null as no enrollment.
     */
    private final Integer enrolledVariantNumber;

    ApptimizeTestInfo(String testName, long testId, String variantName, Long variantId, Date expiration,
                      Date activation, boolean participated, int cycle, int variantNumber,
                      Integer enrolledVariantNumber) {
        this.testName = testName;
        this.variantName = variantName;
        this.participated = participated;
        this.variantNumber = variantNumber;
        this.enrolledVariantNumber = enrolledVariantNumber;
    }

    public String getTestName() {
        return testName;
    }

    public boolean userHasParticipated() {
        return participated;
    }

    /** The variant the user is enrolled in, or null when it is not the current one. */
    public String getEnrolledVariantName() {
        // Compares numbers, not names. With variantNumber 2 and enrolledVariantNumber 2, the
        // variant name is returned; with 3 enrolled, or null, the result is null. The null check
        // comes first so that unboxing cannot throw.
        if (enrolledVariantNumber != null && enrolledVariantNumber == variantNumber) {
            return variantName;
        }
        return null;
    }
}
