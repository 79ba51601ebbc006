/*
 * Static helpers for time, counting, map filtering, exception text, recursive file deletion and
 * null-tolerant equality. No method keeps state between calls; the only shared data are the string
 * table and the tag, both set once by the static block.
 */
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

    /**
     * Converts wall-clock milliseconds to fractional seconds, e.g. 1500 ms becomes 1.5.
     */
    public static double nowSeconds() {
        return (double)System.currentTimeMillis() / 1000.0;
    }

    public static String label() {
        return STRINGS[0];
    }

    /**
     * Each element visited adds 1 when it is non-null and 0 otherwise.
     */
    public static int countNonNull(Object ... objects) {
        boolean enabled = Flags.enabled;
        int count = 0;
        Object[] array = objects;
        int length = array.length;
        int index = 0;
        while (index < length) {
            Object object = array[index];
            count += object != null ? 1 : 0;
            ++index;
            if (!enabled) continue;
            break;
        }
        return count;
    }

    /**
     * Builds a new map that keeps only the entries whose key is an instance of clazz. The source
     * map is left unchanged. A null key is always dropped because isInstance(null) is false.
     */
    public static <T, U extends T, V> Map<U, V> filterByKeyType(Map<T, V> map, Class<U> clazz) {
        boolean enabled = Flags.enabled;
        HashMap<U, V> result = new HashMap<U, V>();
        Iterator<Map.Entry<T, V>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<T, V> entry = iterator.next();
            if (clazz.isInstance(entry.getKey())) {
                // clazz.cast cannot fail here since isInstance has just accepted the key; values
                // are carried over by reference.
                result.put(clazz.cast(entry.getKey()), entry.getValue());
            }
            if (enabled) break;
        }
        return result;
    }

    /**
     * The first line is the class name, a separator from the string table, then the message, which
     * prints as "null" when absent. printStackTrace then writes its own header and the stack
     * frames below it.
     */
    public static String stackTraceToString(Exception exception) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        printWriter.println(exception.getClass().getName() + STRINGS[1] + exception.getMessage());
        exception.printStackTrace(printWriter);
        return stringWriter.toString();
    }

    public static void deleteRecursively(File file) {
        boolean enabled = Flags.enabled;
        // Children are removed before the directory itself, because File.delete does not remove a
        // directory that still has entries.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            int length = children.length;
            int index = 0;
            while (true) {
                if (index < length) {
                    File child = children[index];
                    if (child != null) {
                        CommonUtils.deleteRecursively(child);
                    }
                    ++index;
                    if (!enabled) continue;
                }
                break;
            }
        }
        // Runs for plain files and, after the loop, for the now-emptied directory.
        file.delete();
    }

    /**
     * Two nulls are equal and a null compared with a non-null is not; otherwise the result is
     * first.equals(second).
     */
    public static boolean equalsNullSafe(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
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
                // The XOR key follows the position modulo 5. For example, position 3 uses 8 and
                // position 5 wraps back to 86.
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
