/*
 * HashMap filled at construction with three entries. The keys come from the class's own string
 * table, and each value comes from a separate CommonUtils.label() call.
 */
package com.apptimize;

import java.util.HashMap;

final class DefaultParams extends HashMap<String, String> {

    /**
     * Keys are inserted in table order 0, 2, 1. If two keys were equal, the later put would
     * replace the earlier value.
     */
    DefaultParams() {
        put(strings[0], CommonUtils.label());
        put(strings[2], CommonUtils.label());
        put(strings[1], CommonUtils.label());
    }

    private static final String strings[] = {
       decode(""),
       decode(""),
       decode("")
    };

    // Strings are stored XOR-obfuscated with a rotating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character is XORed with a key chosen by its index modulo 5, and intern()
            // returns the shared canonical String.
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
