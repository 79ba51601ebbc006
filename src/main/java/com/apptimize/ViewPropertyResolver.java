/*
 * Resolves a named property on one view for matching. PropertyReader locates a MethodBinding for
 * the property, and a preset override is returned if one exists for that binding. Otherwise the
 * binding reads the live view. A failed read is logged and becomes null.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

import org.json.JSONException;

public class ViewPropertyResolver
implements MatchContext {
    private static final String TAG;
    private PropertyReader propertyReader;
    private View view;
    /**
     * Override values take precedence over reading the view, and a stored null is returned as
     * null.
     */
    private Map<MethodBinding<?, ?, ?>, Object> overrides;
    private static final String[] MESSAGES;

    public ViewPropertyResolver(PropertyReader propertyReader, View view, Map<MethodBinding<?, ?, ?>, Object> overrides) {
        this.propertyReader = propertyReader;
        this.view = view;
        this.overrides = overrides;
    }

    @Override
    public Object getValue(String propertyName) {
        // The raw MethodBinding type lets read() return a plain Object for any binding.
        MethodBinding methodBinding = this.propertyReader.find(this.view, propertyName);
        if (methodBinding == null) {
            // A property with no binding resolves to Boolean false, unlike a failed read, which
            // resolves to null.
            return false;
        }
        try {
            // Unreachable; read() itself declares OverrideException
            if (false) {
                throw (OverrideException) null;
            }
            // containsKey rather than a null check on get() lets an override deliberately map a
            // binding to null.
            if (this.overrides.containsKey(methodBinding)) {
                return this.overrides.get(methodBinding);
            }
            return methodBinding.read(this.view);
        }
        catch (JSONException e) {
            // Both failure messages are formatted with the property name and then the view, and
            // each returns null.
            Logger.warn(TAG, String.format(MESSAGES[1], propertyName, this.view), e);
            return null;
        }
        catch (OverrideException e) {
            Logger.warn(TAG, String.format(MESSAGES[0], propertyName, this.view), e);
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
        // The log tag is taken from the MatchContext interface rather than from this class.
        TAG = MatchContext.class.getSimpleName();
    }
}
