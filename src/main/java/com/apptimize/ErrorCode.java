/*
 * Names each kind of fault the SDK hands to its error reporter, one constant per kind.
 */
package com.apptimize;

/**
 * Codes of the faults that the SDK reports through Environment's error reporter.
 */
enum ErrorCode {
    DEBUG_CERTIFICATE,
    EMPTY_PAYLOAD,
    INVALID_VALUE,
    JSON_ERROR,
    RECORD_PRESENT,
    STATE_FLAGGED,
    SYNC_FAILURE
}
