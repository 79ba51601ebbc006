package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class OptionalStringValue extends Source {

    private String value;

    private static final String[] messages = { decode(""), decode(""), decode("") };

    public OptionalStringValue(String value) {
        super(null);
        this.value = value;
    }

    @Override
    public Object lookupValue(EvaluationContext ec) {
        try {
            if (ec.getValues() != null && !ec.getValues().isEmpty()) {
                String columnName = Criterion.buildUrl((String) ec.getConfig().getColumns().get(value), ec.getBaseUrl(), ec.getUrlSuffix());
                return ec.getValues().get(columnName);
            }
        } catch (MalformedURLException e) {
            Logger.d(Criterion.className, messages[0], e);
        } catch (UnsupportedEncodingException e) {
            Logger.d(Criterion.className, messages[1], e);
        }

        return null;
    }

    @Override
    public void writeJson(JSONObject json) {
        if (value != null && "".compareTo(value) != 0) {
            json.put(messages[2], value);
        }
    }

    @Override
    public void logUnsupported() {

    }

    static String _access$300(OptionalStringValue source) {
        return source.value;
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
