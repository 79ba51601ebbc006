/*
 * Generic interface with a single method, get, that returns a value of type E.
 */
package com.apptimize;

public interface Provider<E> {
    E get();
}
