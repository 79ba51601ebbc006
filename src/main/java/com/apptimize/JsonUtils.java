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

    public static Object unwrapJson(Object obj) throws JSONException {
        if (obj instanceof JSONArray) {
            return jsonArrayToList((JSONArray) obj);
        }
        if (obj instanceof JSONObject) {
            return jsonObjectToMap((JSONObject) obj);
        }
        if (obj instanceof Integer) {
            return Long.valueOf(((Integer) obj).longValue());
        }
        if (JSONObject.NULL.equals(obj)) {
            return null;
        }
        return obj;
    }

    public static List<Object> jsonArrayToList(JSONArray jSONArray) throws JSONException {
        boolean shortCircuit = Flags.shortCircuit;
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < jSONArray.length(); i++) {
            arrayList.add(unwrapJson(jSONArray.get(i)));
            if (shortCircuit) {
                break;
            }
        }
        return arrayList;
    }

    public static Map<Object, Object> jsonObjectToMap(JSONObject jSONObject) throws JSONException {
        boolean shortCircuit = Flags.shortCircuit;
        HashMap hashMap = new HashMap();
        Iterator<String> it = jSONObject.keys();
        while (it.hasNext()) {
            String next = it.next();
            if ((next != null && jSONObject.get(next) != null) || shortCircuit) {
                hashMap.put(next, unwrapJson(jSONObject.get(next)));
                if (shortCircuit) {
                    break;
                }
            }
        }
        return hashMap;
    }

    public static Map<String, Object> jsonObjectToStringMap(JSONObject jSONObject) throws JSONException {
        return jsonObjectToTypedMap(jSONObject, Object.class);
    }

    public static <T> Map<String, T> jsonObjectToTypedMap(JSONObject jSONObject, Class<T> cls) throws JSONException {
        boolean shortCircuit = Flags.shortCircuit;
        HashMap hashMap = new HashMap();
        Iterator<String> it = jSONObject.keys();
        while (it.hasNext()) {
            String next = it.next();
            Object obj = jSONObject.get(next);
            if (cls.isInstance(obj)) {
                hashMap.put(next, cls.cast(obj));
            }
            if (shortCircuit) {
                break;
            }
        }
        return hashMap;
    }

    public static <T> Map<String, T> optTypedMap(String str, JSONObject jSONObject, Class<T> cls) throws JSONException {
        return !jSONObject.has(str) ? new HashMap() : jsonObjectToTypedMap(jSONObject.getJSONObject(str), cls);
    }

    public static JSONObject mapToJson(Map<?, ?> map) throws JSONException {
        boolean shortCircuit = Flags.shortCircuit;
        JSONObject jSONObject = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String str = (String) entry.getKey();
            if (str == null) {
                throw new NullPointerException(nullKeyMessage);
            }
            jSONObject.put(str, wrapForJson(entry.getValue()));
            if (shortCircuit) {
                break;
            }
        }
        return jSONObject;
    }

    public static JSONArray collectionToJsonArray(Collection<Object> collection) throws JSONException {
        boolean shortCircuit = Flags.shortCircuit;
        JSONArray jSONArray = new JSONArray();
        Iterator<Object> it = collection.iterator();
        while (it.hasNext()) {
            jSONArray.put(wrapForJson(it.next()));
            if (shortCircuit) {
                break;
            }
        }
        return jSONArray;
    }

    private static Object wrapForJson(Object obj) throws JSONException {
        return obj instanceof Collection ? collectionToJsonArray((Collection) obj) : obj instanceof Map ? mapToJson((Map) obj) : obj;
    }

    public static boolean jsonEquals(Object obj, Object obj2) throws JSONException {
        return CommonUtils.equalsNullSafe(unwrapJson(obj), unwrapJson(obj2));
    }
}
