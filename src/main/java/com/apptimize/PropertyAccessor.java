/*
 * Typed get/set pair for one property, also exposing the target class and the reflective setter
 * Method.
 */
package com.apptimize;

import java.lang.reflect.Method;

/** Reads and writes one property (of type T) on targets of type V. */
public interface PropertyAccessor<T, V> {
    Class<V> getTargetType();

    Method getSetterMethod() throws NoSuchMethodException;

    void set(V target, T value);

    T get(V target);
}
