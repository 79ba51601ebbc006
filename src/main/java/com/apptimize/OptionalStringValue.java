package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Source that resolves a named URL template and returns the value stored under the built URL in
 * the context's values map.
 */
class OptionalStringValue extends Source {

    String value;

    private static final String[] messages = { decode(""), decode(""), decode("") };

    public OptionalStringValue(String value) {
        super(null);
        this.value = value;
    }

    @Override
    public Object getValue(EvaluationContext ec) {
        try {
            // When the values map is null or empty, the lookup is skipped and null is returned.
            if (ec.getValues() != null && !ec.getValues().isEmpty()) {
                // value names the template among the config's URL templates; the built URL, filled
                // from the attributes and the user id, is the key into the values map.
                String url = Criterion.buildUrl((String) ec.getConfig().getUrlTemplates().get(value), ec.getAttributes(), ec.getUserId());
                return ec.getValues().get(url);
            }
        } catch (MalformedURLException e) {
            // URL or encoding failures are logged at debug level and fall through to return null.
            Logger.debug(Criterion.className, messages[0], e);
        } catch (UnsupportedEncodingException e) {
            Logger.debug(Criterion.className, messages[1], e);
        }

        return null;
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        // Writes only a non-null, non-empty value; compareTo with the empty string is zero exactly
        // when value is empty.
        if (value != null && "".compareTo(value) != 0) {
            json.put(messages[2], value);
        }
    }

    @Override
    public void reportMissingValue() {

    }

    // Reverses the XOR obfuscation applied to string literals.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 43;
                    break;
                case 2:
                    mask = 71;
                    break;
                case 3:
                    mask = 9;
                    break;
                default:
                    mask = 12;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
