package com.apptimize;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

final class TokenValidationTask implements Runnable {
    private static final String logTag = "".intern();
    final String token;
    final ApiClient apiClient;
    final Context ctx;
    final AppEnvironment env;
    final AtomicBoolean checkPassed;

    TokenValidationTask(String token, ApiClient client, Context ctx, AppEnvironment env, AtomicBoolean checkPassed) {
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
