/*
 * A one-method interface through which the current config settings are read.
 */
package com.apptimize;

/**
 * Where SyncManager reads the current config's settings for its evaluation context.
 */
interface ConfigSource {
    EvaluationContext.Config getConfig();
}
