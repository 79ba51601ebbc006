/*
 * Supplies the Messenger held by the Apptimize core and logs a warning under ApptimizeService's
 * tag when there is none. The warning text is built once by decode in the static initializer, so
 * get does no string work of its own.
 */
package com.apptimize;

import android.os.Messenger;

class MessengerSupplier implements Provider<Messenger> {
    private static final String message;

    static {
        message = decode("");
    }

    // Each character is XOR-ed with a rotating five-value mask
    private static String decode(String encoded) {
        // The index modulo 5 picks the mask, so the pattern repeats every five characters; for
        // example, index 7 gives 7 % 5 = 2 and uses mask 73.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 9;
                    break;
                case 1:
                    mask = 15;
                    break;
                case 2:
                    mask = 73;
                    break;
                case 3:
                    mask = 87;
                    break;
                default:
                    mask = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning returns the JVM's canonical String instance for the decoded text.
        return new String(chars).intern();
    }

    final ApptimizeService service;

    MessengerSupplier(ApptimizeService service) {
        this.service = service;
    }

    @Override
    public Messenger get() {
        final Messenger result = Apptimize.getCore().getMessenger();
        // A null result is still returned after the warning, so callers must handle a missing
        // Messenger themselves.
        if (result == null)
            Logger.warn(ApptimizeService.TAG, message);
        return result;
    }
}
