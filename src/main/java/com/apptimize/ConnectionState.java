/*
 * The states a live connection can be in, as a plain enum.
 */
package com.apptimize;

enum ConnectionState {
    STOPPED, STARTING, CONNECTING, CONNECTED, CLOSING, RECONNECT_PENDING
}
