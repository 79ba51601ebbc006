/*
 * A JSONException subtype built from a message alone, so any handler that catches JSONException
 * catches this too.
 */
package com.apptimize;

import org.json.JSONException;

/**
 * An update from the server that can't be read.
 */
class UpdateParseException extends JSONException {
    UpdateParseException(String message) {
        super(message);
    }
}
