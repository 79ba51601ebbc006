package com.apptimize;

import android.view.View;

import java.util.Map;

import org.json.JSONException;

public class ViewPropertyResolver
implements MatchContext {
    private static final String TAG;
    private PropertyReader resolver;
    private View view;
    private Map<MethodBinding<?, ?, ?>, Object> cache;
    private static final String[] MESSAGES;

    public ViewPropertyResolver(PropertyReader resolver, View view, Map<MethodBinding<?, ?, ?>, Object> map) {
        this.resolver = resolver;
        this.view = view;
        this.cache = map;
    }

    @Override
    public Object getValue(String string) {
        MethodBinding methodBinding = this.resolver.find(this.view, string);
        if (methodBinding == null) {
            return false;
        }
        try {
            // Lets the compiler accept the OverrideException handler below
            if (false) {
                throw (OverrideException) null;
            }
            if (this.cache.containsKey(methodBinding)) {
                return this.cache.get(methodBinding);
            }
            return methodBinding.read(this.view);
        }
        catch (JSONException jSONException) {
            Logger.warn(TAG, String.format(MESSAGES[1], string, this.view), jSONException);
            return null;
        }
        catch (OverrideException overrideException) {
            Logger.warn(TAG, String.format(MESSAGES[0], string, this.view), overrideException);
            return null;
        }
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
                switch (position % 5) {
                    case 0: {
                        key = 83;
                        break;
                    }
                    case 1: {
                        key = 7;
                        break;
                    }
                    case 2: {
                        key = 28;
                        break;
                    }
                    case 3: {
                        key = 94;
                        break;
                    }
                    default: {
                        key = 31;
                        break;
                    }
                }
                chars[position] = (char)(chars[position] ^ key);
                ++position;
            }
            decoded[index] = new String(chars).intern();
        }
        MESSAGES = decoded;
        TAG = MatchContext.class.getSimpleName();
    }
}
