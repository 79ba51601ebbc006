/*
 * Declares an enum of timestamp sources whose only constant is SERVER.
 */
package com.apptimize;

enum TimestampSource {
    SERVER
}
