/*
 * A single-method callback whose reload refreshes the declared dynamic variables.
 */
package com.apptimize;

/**
 * Reloads the declared dynamic variables when the editor asks.
 */
interface VariableRegistry {
    void reload();
}
