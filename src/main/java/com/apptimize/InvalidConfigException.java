/*
 * The constructor is package-private, so only package code creates it.
 */
package com.apptimize;

/** A setting the SDK doesn't know or can't take. */
public class InvalidConfigException extends ConfigException {
    InvalidConfigException(String message) {
        super(message);
    }
}
