/*
 * One call, flush, with no arguments and no result.
 */
package com.apptimize;

/**
 * Something that sends what it has gathered when FlushTask runs.
 */
interface FlushController {
    void flush();
}
