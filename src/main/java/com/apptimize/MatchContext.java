/*
 * A single lookup from a property name to its value, of any type.
 */
package com.apptimize;

/** Gives the value of a named property of the thing being matched. */
public interface MatchContext {
    Object getValue(String propertyName);
}
