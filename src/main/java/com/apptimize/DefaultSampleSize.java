/*
 * Holds one mutable static default sample size, which starts at 4.
 */
package com.apptimize;

class DefaultSampleSize {
    public static int DEFAULT_SAMPLE_SIZE = 4;
}
