/*
 * Returns a new IOException whose cause is the given Throwable, so the original stays reachable
 * through getCause().
 */
package com.apptimize;

import java.io.IOException;

class IoExceptionWrapper {
    public static IOException wrap(Throwable throwable) {
        return new IOException(throwable);
    }
}
