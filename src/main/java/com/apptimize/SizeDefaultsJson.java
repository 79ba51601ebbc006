/*
 * JSONObject filled at construction with four integer entries, 0, 16, 48 and 80, whose keys come
 * from a five-entry table built by the static initializer. A JSONException is logged with
 * strings[1] and not rethrown, so the object can end up holding only the entries put before the
 * failure.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class SizeDefaultsJson extends JSONObject {
    private final static String[] strings;

    // Decodes the obfuscated string table.
    static {
        // Five slots are filled in order, 0 through 4. Each pass XORs the chars with a five-key
        // cycle and interns the result, and case 3 publishes the array.
        String[] result = new String[5];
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
                        // Key choice repeats every five positions.
                        switch (pos % 5) {
                            case 0:
                                key = 47;
                                break;
                            case 1:
                                key = 105;
                                break;
                            case 2:
                                key = 120;
                                break;
                            case 3:
                                key = 55;
                                break;
                            default:
                                key = 19;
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
                            target = result;
                            index = 2;
                            encoded = "";
                            nextCase = 1;
                            continue decode;
                        case 1:
                            target[index] = decoded;
                            target = result;
                            index = 3;
                            encoded = "";
                            nextCase = 2;
                            continue decode;
                        case 2:
                            target[index] = decoded;
                            target = result;
                            index = 4;
                            encoded = "";
                            nextCase = 3;
                            continue decode;
                        case 3:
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

    SizeDefaultsJson() {
        try {
            // The values rise from 0 by steps of 16 and 32: 0, 16, 48, 80. They are put in the
            // order of table indexes 4, 3, 2 and 0.
            this.put(strings[4], 0);
            this.put(strings[3], 16);
            this.put(strings[2], 48);
            this.put(strings[0], 80);
        } catch (JSONException e) {
            Logger.error(LogTags.TAG, strings[1], e);
        }

    }
}
