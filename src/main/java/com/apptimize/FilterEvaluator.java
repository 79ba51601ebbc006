package com.apptimize;

/** A tree walk that also knows the user's bucket in the configuration snapshot being walked. */
class FilterEvaluator extends EventVisitor implements BucketContext {
    private final String appKey;
    private final String userId;
    private ConfigSnapshot snapshot;

    FilterEvaluator(String appKey, String userId, ConfigVisitor visitor) {
        super(visitor);
        this.appKey = appKey;
        this.userId = userId;
    }

    @Override
    public boolean visit(ConfigSnapshot snapshot) {
        ConfigSnapshot outer = this.snapshot;
        this.snapshot = snapshot;
        try {
            return super.visit(snapshot);
        } finally {
            this.snapshot = outer;
        }
    }

    @Override
    public Integer getBucket() {
        return snapshot == null ? null : snapshot.computeBucket(userId, appKey);
    }
}
