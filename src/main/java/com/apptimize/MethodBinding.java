/*
 * Pairs a property name with its accessor and the view class it applies to; read checks the view's
 * class first and turns text into a String, while write casts directly.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

import org.json.JSONException;

/**
 * A named property of a view class. Values are read and written as JSON values through the
 * property's accessor.
 */
class MethodBinding<S, T, V> {
    private final String name;
    private final PropertyAccessor<T, V> accessor;
    final Class<V> viewClass;

    private MethodBinding(String name, PropertyAccessor<T, V> accessor, Class<V> viewClass) {
        this.name = name;
        this.accessor = accessor;
        this.viewClass = viewClass;
    }

    static <S, T, V> MethodBinding<S, T, V> of(String name, PropertyAccessor<T, V> accessor, Class<V> viewClass) {
        return new MethodBinding<S, T, V>(name, accessor, viewClass);
    }

    String getName() {
        return name;
    }

    boolean appliesTo(View view) {
        return viewClass.isInstance(view);
    }

    Method getSetterMethod() throws NoSuchMethodException {
        return accessor.getSetterMethod();
    }

    Object read(View view) throws JSONException, OverrideException {
        if (!appliesTo(view)) {
            // A view of another class throws OverrideException naming the property and view, so a
            // caller can skip it instead of hitting a ClassCastException.
            throw new OverrideException(name + " " + view);
        }
        T value = accessor.get(viewClass.cast(view));
        // CharSequence values such as spanned text become plain Strings that JSON can hold; other
        // values pass unchanged.
        return value instanceof CharSequence ? value.toString() : value;
    }

    @SuppressWarnings("unchecked")
    void write(View view, Object value) {
        // The caller must pass a view that appliesTo accepts, or the cast throws
        // ClassCastException.
        accessor.set(viewClass.cast(view), (T) value);
    }
}
