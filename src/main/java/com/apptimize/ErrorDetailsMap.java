/*
 * HashMap that records the details of a JSONException raised for a file. The constructor stores
 * the file's name under strings[0] and the exception message under strings[1]. The router,
 * valueInfo and error fields are kept as passed. The two key strings come from a table filled by
 * the static initializer.
 */
package com.apptimize;

import java.util.HashMap;

import org.json.JSONException;

class ErrorDetailsMap extends HashMap<String, Object> {
    final ValueInfo valueInfo;
    final JSONException error;
    final EventRouter router;

    private final static String[] strings;

    // Decodes the obfuscated string table.
    static {
        // Two slots are filled in order: the default branch writes slot 0, then case 0 writes slot
        // 1 and publishes the array.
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
                        // The key is chosen by position modulo 5, so the same five keys repeat
                        // along the string.
                        switch (pos % 5) {
                            case 0:
                                key = 77;
                                break;
                            case 1:
                                key = 98;
                                break;
                            case 2:
                                key = 110;
                                break;
                            case 3:
                                key = 90;
                                break;
                            default:
                                key = 53;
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

    ErrorDetailsMap(EventRouter router, ValueInfo valueInfo, JSONException error) {
        this.router = router;
        this.valueInfo = valueInfo;
        this.error = error;
        // valueInfo and its file must be non-null, or this line throws NullPointerException and no
        // map is built.
        this.put(strings[0], this.valueInfo.file.getName());
        // getMessage can return null. HashMap accepts null values, so the key is still present
        // with a null value.
        this.put(strings[1], this.error.getMessage());
    }
}
