/*
 * Converts between org.json values and plain Java collections in both directions. unwrapJson and
 * the two converters it calls turn JSONArray into List, JSONObject into Map, Integer into Long and
 * JSONObject.NULL into null, recursing into nested values. mapToJson and collectionToJsonArray go
 * the other way through wrapForJson. The typed helpers keep only the values of one class, and when
 * Flags.shortCircuit is set each loop stops after its first element.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * Message for the NullPointerException that mapToJson throws on a null key.
     */
    private static final String nullKeyMessage;

    static {
        // Decodes the obfuscated message string.
        char[] key = {126, 75, 65, 85, 121};
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            chars[i] ^= key[i % 5];
            i++;
        }
        nullKeyMessage = new String(chars).intern();
    }

    public static Object unwrapJson(Object value) throws JSONException {
        if (value instanceof JSONArray) {
            return jsonArrayToList((JSONArray) value);
        }
        if (value instanceof JSONObject) {
            return jsonObjectToMap((JSONObject) value);
        }
        // Both Integer 5 and Long 5 come out as Long 5, so jsonEquals does not see a difference in
        // boxed type.
        if (value instanceof Integer) {
            return Long.valueOf(((Integer) value).longValue());
        }
        if (JSONObject.NULL.equals(value)) {
            return null;
        }
        return value;
    }

    public static List<Object> jsonArrayToList(JSONArray array) throws JSONException {
        boolean shortCircuit = Flags.shortCircuit;
        ArrayList list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            list.add(unwrapJson(array.get(i)));
            if (shortCircuit) {
                break;
            }
        }
        return list;
    }

    public static Map<Object, Object> jsonObjectToMap(JSONObject json) throws JSONException {
        boolean shortCircuit = Flags.shortCircuit;
        HashMap map = new HashMap();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            // A JSONObject.NULL value is still put, and unwrapJson turns it into null, so its key
            // stays in the map with a null value.
            if ((key != null && json.get(key) != null) || shortCircuit) {
                map.put(key, unwrapJson(json.get(key)));
                if (shortCircuit) {
                    break;
                }
            }
        }
        return map;
    }

    public static Map<String, Object> jsonObjectToStringMap(JSONObject json) throws JSONException {
        return jsonObjectToTypedMap(json, Object.class);
    }

    public static <T> Map<String, T> jsonObjectToTypedMap(JSONObject json, Class<T> type) throws JSONException {
        boolean shortCircuit = Flags.shortCircuit;
        HashMap map = new HashMap();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object value = json.get(key);
            // Values of other types are left out silently. With Object.class every value is kept,
            // and nested JSON objects and arrays are not unwrapped.
            if (type.isInstance(value)) {
                map.put(key, type.cast(value));
            }
            if (shortCircuit) {
                break;
            }
        }
        return map;
    }

    public static <T> Map<String, T> optTypedMap(String key, JSONObject json, Class<T> type) throws JSONException {
        // A missing key gives an empty map. If the key is present but its value is not a JSON
        // object, getJSONObject throws JSONException.
        return !json.has(key) ? new HashMap() : jsonObjectToTypedMap(json.getJSONObject(key), type);
    }

    public static JSONObject mapToJson(Map<?, ?> map) throws JSONException {
        boolean shortCircuit = Flags.shortCircuit;
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Keys must be Strings: any other key type makes this cast throw ClassCastException,
            // and a null key throws below.
            String key = (String) entry.getKey();
            if (key == null) {
                throw new NullPointerException(nullKeyMessage);
            }
            json.put(key, wrapForJson(entry.getValue()));
            if (shortCircuit) {
                break;
            }
        }
        return json;
    }

    public static JSONArray collectionToJsonArray(Collection<Object> collection) throws JSONException {
        boolean shortCircuit = Flags.shortCircuit;
        JSONArray array = new JSONArray();
        Iterator<Object> it = collection.iterator();
        while (it.hasNext()) {
            array.put(wrapForJson(it.next()));
            if (shortCircuit) {
                break;
            }
        }
        return array;
    }

    private static Object wrapForJson(Object value) throws JSONException {
        // Values that are neither a Collection nor a Map pass through unchanged, for JSONObject or
        // JSONArray to accept or reject.
        return value instanceof Collection ? collectionToJsonArray((Collection) value) : value instanceof Map ? mapToJson((Map) value) : value;
    }

    public static boolean jsonEquals(Object a, Object b) throws JSONException {
        // Both sides are unwrapped first, so a JSONObject and an equivalent Map are compared in
        // their map forms.
        return CommonUtils.equalsNullSafe(unwrapJson(a), unwrapJson(b));
    }
}
