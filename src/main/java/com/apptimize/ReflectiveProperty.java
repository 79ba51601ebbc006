/*
 * Reads and writes a named property on objects of a target type by looking up public getter and
 * setter methods through reflection on every call. The accessor names are either passed in or
 * built by putting one of three decoded prefixes before the capitalized property name; Boolean and
 * boolean values get their own getter prefix. Failed lookups and exceptions thrown by an accessor
 * are logged at debug level and swallowed, so set then does nothing and get returns null.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveProperty<T, V> implements PropertyAccessor<T, V> {
    private Class<V> targetType;
    private Class<T> valueType;
    private String propertyName;
    private String getterName;
    private String setterName;

    public static boolean flag;

    /**
     * Holds nine decoded strings. Indices 0–2 and 6–8 are String.format patterns that take the
     * property name and the target's toString; indices 3–5 are accessor name prefixes.
     */
    private static final String[] warningsAndCapitals;

    static {
        String[] decoded = new String[9];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        decoded[6] = decode("");
        decoded[7] = decode("");
        decoded[8] = decode("");
        warningsAndCapitals = decoded;
    }

    // Each character is XOR-ed with a rotating five-value mask
    private static String decode(String encoded) {
        // The index modulo 5 picks the mask; for example, index 4 falls to the default branch and
        // uses 125.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 90;
                    break;
                case 1:
                    mask = 102;
                    break;
                case 2:
                    mask = 4;
                    break;
                case 3:
                    mask = 79;
                    break;
                default:
                    mask = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Upper-cases only the first character, so "width" becomes "Width". The empty check is needed
     * because substring(0, 1) would throw on an empty string. toUpperCase uses the default locale.
     */
    static private String capitalize(String string) {
        if (string.equals("")) {
            return string;
        }

        return string.substring(0, 1).toUpperCase() + string.substring(1);
    }

    /**
     * Compares the Class objects by identity, so both the Boolean wrapper and the boolean
     * primitive choose prefix index 4; every other type uses index 3.
     */
    static private <T> String prefixedGetterName(Class<T> returnType, String propertyName) {
        if (returnType == Boolean.class || returnType == boolean.class)
            return warningsAndCapitals[4] + capitalize(propertyName);
        return warningsAndCapitals[3] + capitalize(propertyName);
    }

    static private <T> String setterName(String propertyName) {
        return warningsAndCapitals[5] + capitalize(propertyName);
    }

    /**
     * Derives both accessor names from valueType and propertyName, then delegates to the
     * five-argument constructor.
     */
    public ReflectiveProperty(Class<V> targetType, Class<T> valueType, String propertyName) {
        this(targetType, valueType, propertyName,
                prefixedGetterName(valueType, propertyName), setterName(propertyName));
    }
    public ReflectiveProperty(Class<V> targetType, Class<T> valueType,
                              String propertyName, String getterName, String setterName) {
        boolean flag = ReflectiveProperty.flag;
        this.targetType = targetType;
        this.valueType = valueType;
        this.propertyName = propertyName;
        this.getterName = getterName;
        this.setterName = setterName;
        if (flag) {
            Logger.flag = ! Logger.flag;
        }

    }

    /**
     * Static factories that behave the same as the matching constructors.
     */
    public static <T, V> ReflectiveProperty<T, V> create(Class<V> targetType, Class<T> valueType,
                                                    String propertyName, String getterName, String setterName) {
        return new ReflectiveProperty<T, V>(targetType, valueType, propertyName, getterName, setterName);
    }
    public static <T, V> ReflectiveProperty<T, V> create(Class<V> targetType, Class<T> valueType, String propertyName) {
        return new ReflectiveProperty<T, V>(targetType, valueType, propertyName);
    }

    @Override
    public Class<V> getTargetType() {
        return targetType;
    }
    /**
     * Resolves against the declared target type, while set and get resolve against each target's
     * runtime class, so those two can also find methods declared only on a subclass.
     */
    @Override
    public Method getSetterMethod() throws NoSuchMethodException {
        return findSetter(getTargetType());
    }

    @Override
    public void set(V target, T value) {

        boolean flag = ReflectiveProperty.flag;
        try {
            // getMethod needs a public method whose single parameter type is exactly valueType, so
            // a setter that takes a supertype is not found. A null target throws
            // NullPointerException, and nothing here catches it.
            findSetter(target.getClass()).invoke(target, value);
        } catch (NoSuchMethodException e) {
            // Each kind of failure logs its own message index together with the exception and then
            // returns normally, so the caller cannot tell that the write failed.
            Logger.debug(PropertyReader.LOG_TAG, String.format(warningsAndCapitals[1], propertyName, target.toString()), e);
        } catch (IllegalAccessException e) {
            Logger.debug(PropertyReader.LOG_TAG, String.format(warningsAndCapitals[2], propertyName, target.toString()), e);
        } catch (InvocationTargetException e) {
            Logger.debug(PropertyReader.LOG_TAG, String.format(warningsAndCapitals[0], propertyName, target.toString()), e);
        }
        if (Logger.flag) {
            ReflectiveProperty.flag = !flag;
        }

    }
    @Override
    @SuppressWarnings("unchecked")
    public T get(V target) {
        try {
            // Looks up a public no-argument getter on the runtime class. Erasure means the cast to
            // T is not checked here, so a wrong return type only shows up later at the caller.
            return (T) findGetter(target.getClass()).invoke(target);
        } catch (NoSuchMethodException e) {
            Logger.debug(PropertyReader.LOG_TAG, String.format(warningsAndCapitals[8], propertyName, target.toString()), e);
        } catch (IllegalAccessException e) {
            Logger.debug(PropertyReader.LOG_TAG, String.format(warningsAndCapitals[7], propertyName, target.toString()), e);
        } catch (InvocationTargetException e) {
            Logger.debug(PropertyReader.LOG_TAG, String.format(warningsAndCapitals[6], propertyName, target.toString()), e);
        }
        // Reached only after a logged failure. A getter that really returns null also yields null,
        // so null alone does not tell the two cases apart.
        return null;
    }

    private Method findGetter(Class<?> targetType) throws NoSuchMethodException {
        return targetType.getMethod(getterName);
    }
    /**
     * Searches public methods, including inherited ones, by name and by exactly one parameter of
     * valueType.
     */
    private Method findSetter(Class<?> targetType) throws NoSuchMethodException {
        return targetType.getMethod(setterName, valueType);
    }
}
