/*
 * Requests a configuration refresh under Apptimize.lock: it logs and returns when Apptimize has
 * not started or has no instance, and otherwise calls refreshConfig only if no refresh is already
 * marked as scheduled.
 */
package com.apptimize;

final class ConfigRefreshTask implements Runnable {
    private static final String notStartedMessage = "".intern();
    @Override
    public void run() {
        synchronized (Apptimize.lock) {
            if (!Apptimize.started || Apptimize.instance == null)  {
                Logger.debug(Apptimize.TAG, notStartedMessage);
                return;
            }
            if (!Apptimize.instance.isRefreshScheduled()) {
                Apptimize.instance.setRefreshScheduled(true);
                Apptimize.refreshConfig();
            }
        }
    }
}
