/*
 * Creates one random UUID string when the class loads and returns that same id on every call in
 * the process.
 */
package com.apptimize;

import java.util.UUID;

/**
 * The id of this process's session.
 */
final class SessionIds {
    private static final String CURRENT = UUID.randomUUID().toString();

    static String current() {
        return CURRENT;
    }
}
