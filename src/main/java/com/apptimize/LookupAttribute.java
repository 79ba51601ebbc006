/*
 * A Source whose value is read by key from the evaluation context's value store through
 * Criterion.lookupValue. It serializes itself as that key under a fixed JSON name. It counts as a
 * version value only when the context's attributes contain the key, and it logs a debug message
 * naming the key when the value is missing.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class LookupAttribute extends Source {

    private String key;

    private static final String[] messages = { decode(""), decode(""), decode("") };

    public LookupAttribute(String key) {
        super(null);
        this.key = key;
    }

    @Override
    public Object getValue(EvaluationContext ec) {
        return Criterion.lookupValue(key, ec.getValueStore());
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put(messages[2], key);
    }

    @Override
    public boolean isVersionValue(EvaluationContext ec) {
        // Checks the attributes map, not the value store that getValue reads.
        return ec.getAttributes().containsKey(key);
    }

    @Override
    public void reportMissingValue() {
        // The key is placed between the two fixed message parts.
        Logger.debug(Criterion.className, messages[0] + key + messages[1]);
    }

    // Reverses the XOR obfuscation applied to string literals.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 35;
                    break;
                case 1:
                    mask = 114;
                    break;
                case 2:
                    mask = 54;
                    break;
                case 3:
                    mask = 39;
                    break;
                default:
                    mask = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
