/*
 * Adapts ReflectiveProperty so that it writes only a View's bottom padding. set keeps the view's
 * current left, top and right padding and replaces only the bottom one. getSetterMethod reports a
 * four-int View method whose name comes from the decoded constant, rather than the usual
 * one-argument setter.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

final class PaddingBottomSetter extends ReflectiveProperty<Number, View> {
    private static final String SETTER_METHOD;

    static {
        SETTER_METHOD = decode("");
    }

    // Each character is XOR-ed with a rotating five-value mask
    private static String decode(String encoded) {
        // The index modulo 5 picks the mask; for example, index 3 uses 124 and index 8 also uses
        // 124.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 9;
                    break;
                case 1:
                    mask = 45;
                    break;
                case 2:
                    mask = 118;
                    break;
                case 3:
                    mask = 124;
                    break;
                default:
                    mask = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    PaddingBottomSetter(Class viewClass, Class numberClass, String propertyName) {
        super(viewClass, numberClass, propertyName);
    }

    @Override
    public Method getSetterMethod() throws NoSuchMethodException {
        // The lookup is done on View.class, not on the class given to the constructor, and it
        // needs four int parameters; it throws NoSuchMethodException if View has no such public
        // method.
        return View.class.getMethod(
                SETTER_METHOD,
                int.class, int.class, int.class, int.class
        );
    }

    @Override
    public void set(View view, Number value) {
        // Number.intValue truncates, so 12.7 becomes 12 pixels. A null value throws
        // NullPointerException while the arguments are evaluated, before any padding changes.
        view.setPadding(
            view.getPaddingLeft(),
            view.getPaddingTop(),
            view.getPaddingRight(),
            value.intValue()
        );
    }
}
