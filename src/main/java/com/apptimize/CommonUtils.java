package com.apptimize;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CommonUtils {
    private static final String TAG;
    private static final String[] STRINGS;

    public static double nowSeconds() {
        return (double)System.currentTimeMillis() / 1000.0;
    }

    public static String label() {
        return STRINGS[0];
    }

    public static int countNonNull(Object ... objectArray) {
        boolean bl = Flags.enabled;
        int n = 0;
        Object[] objectArray2 = objectArray;
        int n2 = objectArray2.length;
        int n3 = 0;
        while (n3 < n2) {
            Object object = objectArray2[n3];
            n += object != null ? 1 : 0;
            ++n3;
            if (!bl) continue;
            break;
        }
        return n;
    }

    public static <T, U extends T, V> Map<U, V> filterByKeyType(Map<T, V> map, Class<U> clazz) {
        boolean bl = Flags.enabled;
        HashMap<U, V> hashMap = new HashMap<U, V>();
        Iterator<Map.Entry<T, V>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<T, V> entry = iterator.next();
            if (clazz.isInstance(entry.getKey())) {
                hashMap.put(clazz.cast(entry.getKey()), entry.getValue());
            }
            if (bl) break;
        }
        return hashMap;
    }

    public static String stackTraceToString(Exception exception) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        printWriter.println(exception.getClass().getName() + STRINGS[1] + exception.getMessage());
        exception.printStackTrace(printWriter);
        return stringWriter.toString();
    }

    public static void deleteRecursively(File file) {
        boolean bl = Flags.enabled;
        if (file.isDirectory()) {
            File[] fileArray = file.listFiles();
            int n = fileArray.length;
            int n2 = 0;
            while (true) {
                if (n2 < n) {
                    File file2 = fileArray[n2];
                    if (file2 != null) {
                        CommonUtils.deleteRecursively(file2);
                    }
                    ++n2;
                    if (!bl) continue;
                }
                break;
            }
        }
        file.delete();
    }

    public static boolean equalsNullSafe(Object object, Object object2) {
        return object == null ? object2 == null : object.equals(object2);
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
                        key = 86;
                        break;
                    }
                    case 1: {
                        key = 31;
                        break;
                    }
                    case 2: {
                        key = 96;
                        break;
                    }
                    case 3: {
                        key = 8;
                        break;
                    }
                    default: {
                        key = 92;
                        break;
                    }
                }
                chars[position] = (char)(chars[position] ^ key);
                ++position;
            }
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
        TAG = CommonUtils.class.getSimpleName();
    }
}
