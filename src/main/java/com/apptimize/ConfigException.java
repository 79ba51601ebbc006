/*
 * An unchecked exception that carries only a message, for a configuration that can't be used.
 */
package com.apptimize;

/** A configuration that can't be used as it is. */
class ConfigException extends RuntimeException {
    ConfigException(String message) {
        super(message);
    }
}
