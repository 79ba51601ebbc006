/*
 * Walks the tree with the wrapped visitor while giving out the user's bucket for whichever
 * snapshot is being visited.
 */
package com.apptimize;

/** A tree walk that also knows the user's bucket in the configuration snapshot being walked. */
class FilterEvaluator extends EventVisitor implements BucketContext {
    private final String appKey;
    private final String userId;
    private Integer bucket;

    FilterEvaluator(String appKey, String userId, ConfigVisitor visitor) {
        super(visitor);
        this.appKey = appKey;
        this.userId = userId;
    }

    @Override
    public boolean visit(ConfigSnapshot snapshot) {
        // The outer bucket is saved and put back in finally, so nested snapshots each see their
        // own bucket and getBucket gives null outside any snapshot.
        Integer outer = bucket;
        bucket = snapshot.computeBucket(userId, appKey);
        try {
            return super.visit(snapshot);
        } finally {
            bucket = outer;
        }
    }

    @Override
    public Integer getBucket() {
        return bucket;
    }
}
