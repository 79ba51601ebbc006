/*
 * A one-method callback that receives string keys one at a time.
 */
package com.apptimize;

/** Takes keys. */
interface Sink {
    void add(String key);
}
