package com.apptimize;

/**
 * Registers an experiments-processed listener while holding Apptimize.lock. If processStateCache
 * is non-null and its log call returns true, nothing is registered at all.
 */
final class OnProcessedNotifier implements Runnable {

    private static final String message =
            decode("");

    final Apptimize.OnExperimentsProcessedListener listener;

    OnProcessedNotifier(Apptimize.OnExperimentsProcessedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        synchronized (Apptimize.lock) {
            if (Apptimize.processStateCache != null &&
                    Apptimize.processStateCache.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, message)) {
                return;
            }
            // A live engine receives the listener at once; when the engine is null this step is
            // skipped.
            if (Apptimize.engine != null) {
                Apptimize.engine.addExperimentsProcessedListener(listener);
            }
            // Once past the early return, the listener is always added to the shared static list,
            // whether or not an engine exists, so it is kept even when no engine was available
            // yet.
            Apptimize.experimentsProcessedListeners.add(listener);
        }
    }

    // Reverses the XOR obfuscation applied to string literals.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 36;
                    break;
                case 1:
                    mask = 24;
                    break;
                case 2:
                    mask = 57;
                    break;
                case 3:
                    mask = 94;
                    break;
                default:
                    mask = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
