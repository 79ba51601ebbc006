/*
 * Sets whether the executor's core threads may time out and end when they are idle.
 */
package com.apptimize;

import java.util.concurrent.ThreadPoolExecutor;

class ThreadPoolHelper {
    public static void setCoreThreadTimeOut(ThreadPoolExecutor executor, boolean value) {
        executor.allowCoreThreadTimeOut(value);
    }
}
