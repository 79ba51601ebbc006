/*
 * Lets a configuration walk ask for the user's bucket; bucketOf turns a missing bucket into -1, so
 * callers always get a value.
 */
package com.apptimize;

/** Gives the user's bucket for the configuration being walked. */
interface BucketContext {
    /** The bucket, or null when it can't be computed. */
    Integer getBucket();

    /** The bucket of the context; -1, which no range holds, when there is none. */
    static Integer bucketOf(BucketContext context) {
        Integer bucket = context.getBucket();
        return bucket == null ? Integer.valueOf(-1) : bucket;
    }
}
