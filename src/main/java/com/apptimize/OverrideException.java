/*
 * Checked exception carrying only a message, thrown when reading a view property fails.
 */
package com.apptimize;

/** A view property could not be read. */
public class OverrideException extends Exception {
    public OverrideException(String message) {
        super(message);
    }
}
