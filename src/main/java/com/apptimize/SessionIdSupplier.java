/*
 * Provider that returns the session key of the shared Apptimize engine, reading Apptimize's static
 * fields under Apptimize.lock so no other holder of that lock can change them during the read. Its
 * two messages come from a table filled by the static initializer.
 */
package com.apptimize;

final class SessionIdSupplier implements Provider<String> {
    private final static String[] strings;

    // Decodes the obfuscated string table.
    static {
        // Slot 0 is filled by the default branch and slot 1 by case 0, which also publishes the
        // array.
        String[] result = new String[2];
        String[] target = result;
        int index = 0;
        String encoded = "";
        int nextCase = -1;
        decode: while (true) {
            int currentCase = nextCase;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int mode;
            if (length == 1) {
                mode = 0;
            } else {
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        // The key is chosen by position modulo 5, and each char is XORed with it.
                        switch (pos % 5) {
                            case 0:
                                key = 123;
                                break;
                            case 1:
                                key = 10;
                                break;
                            case 2:
                                key = 80;
                                break;
                            case 3:
                                key = 47;
                                break;
                            default:
                                key = 113;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    mode = 1;
                    continue;
                }
                if (limit <= pos) {
                    String decoded = new String(buffer).intern();
                    switch (currentCase) {
                        case 0:
                            target[index] = decoded;
                            strings = result;
                            break decode;
                        default:
                            target[index] = decoded;
                            target = result;
                            index = 1;
                            encoded = "";
                            nextCase = 0;
                            continue decode;
                    }
                }
                mode = 0;
            }
        }
    }

    @Override
    public String get() {
        synchronized (Apptimize.lock) {
            // If processStateCache is set and its log call with strings[1] returns true, the
            // result is an empty string and the engine is not consulted.
            if(Apptimize.processStateCache != null && Apptimize.processStateCache.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, strings[1])) {
                return "";
            } else if(Apptimize.engine == null) {
                // With no engine, the call logs strings[0] and returns null, so callers must
                // handle a null session key.
                Logger.warn(Apptimize.TAG, strings[0]);
                return null;
            } else {
                return Apptimize.engine.getSessionKey();
            }
        }
    }
}
