/*
 * Carries a token, a config downloader, a context, an environment and an AtomicBoolean into a
 * TokenValidationRunnable. When run, Flags.safeRunLogged executes that runnable under DeviceUtils'
 * tag together with this class's log message.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

final class TokenValidationTask implements Runnable {
    private static final String logTag = "".intern();
    final String token;
    final ConfigDownloader apiClient;
    final Context ctx;
    final Environment env;
    /**
     * The caller's AtomicBoolean is stored by reference, so the caller and the runnable share the
     * same object.
     */
    final AtomicBoolean checkPassed;

    TokenValidationTask(String token, ConfigDownloader client, Context ctx, Environment env, AtomicBoolean checkPassed) {
        this.token = token;
        this.apiClient = client;
        this.ctx = ctx;
        this.env = env;
        this.checkPassed = checkPassed;
    }

    @Override
    public void run() {
        Flags.safeRunLogged(DeviceUtils.TAG, new TokenValidationRunnable(this), logTag);
    }
}
