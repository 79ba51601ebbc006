/*
 * Bundles a drawable's intrinsic pixel size into a JSON object that is filled in by the
 * constructor. The width and height are stored under two keys from a static string table, which
 * the static block builds before any instance exists.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;

import org.json.JSONException;
import org.json.JSONObject;

class BitmapSizeJson
extends JSONObject {

    final BitmapDrawable bmp;
    /**
     * Kept only as a back reference; the constructor reads nothing from it.
     */
    final ImageCapture owner;

    private static final String[] STRINGS;

    BitmapSizeJson(ImageCapture owner, BitmapDrawable bmp) throws JSONException {
        super();
        this.owner = owner;
        this.bmp = bmp;
        // Width goes under the second table entry and height under the first, so swapping these
        // indexes would swap the two dimensions in the output.
        this.put(STRINGS[1], this.bmp.getIntrinsicWidth());
        this.put(STRINGS[0], this.bmp.getIntrinsicHeight());
    }

    // Decodes the obfuscated string table
    static {
        String[] encoded = new String[]{"", ""};
        String[] decoded = new String[2];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                // The key cycles with the character position modulo 5. For example, position 7
                // gives 7 % 5 = 2 and is XORed with 36.
                switch (position % 5) {
                    case 0: {
                        key = 83;
                        break;
                    }
                    case 1: {
                        key = 70;
                        break;
                    }
                    case 2: {
                        key = 36;
                        break;
                    }
                    case 3: {
                        key = 115;
                        break;
                    }
                    default: {
                        key = 46;
                        break;
                    }
                }
                chars[position] = (char)(chars[position] ^ key);
                ++position;
            }
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }
}
