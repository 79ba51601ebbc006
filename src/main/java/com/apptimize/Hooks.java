/*
 * wrap returns the very accessor it is given, so wrapping changes nothing at run time but marks
 * the call site.
 */
package com.apptimize;

/**
 * Marks an accessor as hooked: its setter method is what ComponentFactory listens to, so app
 * calls of it reach the view's tracker.
 */
final class Hooks {
    private Hooks() {
    }

    static <T, V> PropertyAccessor<T, V> wrap(PropertyAccessor<T, V> accessor) {
        return accessor;
    }
}
