package com.apptimize;

/**
 * Records one named metric value on the shared engine as a Runnable. The checks and the recording
 * all happen inside synchronized Apptimize.lock, so together they form one step relative to other
 * code that holds that lock.
 */
final class MetricReporter implements Runnable {
    final String metricName;
    final double value;

    private static final String[] messages = { decode(""), decode(""), decode("") };

    MetricReporter(String metricName, double value) {
        this.metricName = metricName;
        this.value = value;
    }

    @Override
    public void run() {
        synchronized (Apptimize.lock) {
            // A true result from processStateCache.log ends the task without recording anything;
            // when the cache is null this check is skipped.
            if (Apptimize.processStateCache != null && Apptimize.processStateCache.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, messages[1])) {
                // Blocked; nothing to report.
            } else if (Apptimize.engine == null) {
                // The engine is checked before the name, so a null name with no engine logs only
                // the engine warning.
                Logger.warn(Apptimize.TAG, messages[2]);
            } else if (this.metricName == null) {
                Logger.warn(Apptimize.TAG, messages[0]);
            } else {
                Apptimize.engine.recordMetric(this.metricName, this.value);
            }
        }

    }

    // Reverses the XOR obfuscation applied to string literals.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 68;
                    break;
                case 1:
                    mask = 72;
                    break;
                case 2:
                    mask = 17;
                    break;
                case 3:
                    mask = 96;
                    break;
                default:
                    mask = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
