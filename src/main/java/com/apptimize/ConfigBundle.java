/*
 * Read-only value holding a list of Rules and two strings, id and label. fromJson builds it from a
 * JSONObject and toJson gives a ConfigJson for it. The JSON key names come from a three-entry
 * table filled by the static initializer: the rules array is under strings[0], id under strings[2]
 * and label under strings[1].
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigBundle {
    public final List<Rule> items;
    public final String id;
    public final String label;

    private ConfigBundle(List<Rule> items, String id, String label) {
        // Wrapped in an unmodifiable view, so callers cannot add or remove rules through items.
        this.items = Collections.unmodifiableList(items);
        this.id = id;
        this.label = label;
    }

    public static ConfigBundle fromJson(JSONObject object) throws JSONException {
        // getJSONArray and getString throw JSONException when a key is missing or has the wrong
        // type, so a bundle is never built from incomplete JSON. Rule.fromJsonArray converts the
        // array.
        return new ConfigBundle(Rule.fromJsonArray(object.getJSONArray(strings[0])), object.getString(strings[2]), object.getString(strings[1]));
    }

    public JSONObject toJson() {
        // Each call returns a new ConfigJson made from this bundle. Its content is defined by
        // ConfigJson.
        return new ConfigJson(this);
    }

    final static String[] strings;

    // Decodes the obfuscated string table.
    static {
        // Fills slots 0, 1 and 2 in order, one per pass. Each char is XORed with a key taken from
        // a five-entry cycle by its position, and the result is interned. Case 1 fills the last
        // slot and publishes the array.
        String[] result = new String[3];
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
                        // Position 5 reuses the key of position 0, position 6 the key of position
                        // 1, and so on.
                        switch (pos % 5) {
                            case 0:
                                key = 50;
                                break;
                            case 1:
                                key = 73;
                                break;
                            case 2:
                                key = 58;
                                break;
                            case 3:
                                key = 70;
                                break;
                            default:
                                key = 87;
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
}
