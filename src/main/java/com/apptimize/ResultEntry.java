/*
 * Immutable holder of one result id, which may be null.
 */
package com.apptimize;

/**
 * One result in an update from the editor; only results with an id are reported back.
 */
class ResultEntry {
    private final Long resultId;

    ResultEntry(Long resultId) {
        this.resultId = resultId;
    }

    Long getResultId() {
        return resultId;
    }
}
