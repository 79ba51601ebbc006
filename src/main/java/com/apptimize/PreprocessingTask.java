package com.apptimize;

final class PreprocessingTask
implements Runnable {
    final PreprocessorPair preprocessors;
    final Runnable completionCallback;
    final Event metaData;

    PreprocessingTask(PreprocessorPair preprocessors, Runnable completionCallback, Event metaData) {
        this.preprocessors = preprocessors;
        this.completionCallback = completionCallback;
        this.metaData = metaData;
    }

    @Override
    public void run() {
        if (this.preprocessors == null) {
            this.completionCallback.run();
            if (!Flags.enabled) {
                return;
            }
        }
        this.preprocessors.second().preprocess(this.metaData, SyncManager.wrapTask(this.metaData, this.preprocessors.first(), this.completionCallback));
    }
}
