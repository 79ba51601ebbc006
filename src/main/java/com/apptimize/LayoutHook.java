/*
 * Accessor for a LinearLayout's gravity: get and set call the widget directly, and getSetterMethod
 * gives setGravity(int) by reflection so that setter can be hooked.
 */
package com.apptimize;

import android.widget.LinearLayout;

import java.lang.reflect.Method;

/** The gravity of a LinearLayout. */
class LayoutHook implements PropertyAccessor<Integer, LinearLayout> {
    @Override
    public Class<LinearLayout> getTargetType() {
        return LinearLayout.class;
    }

    @Override
    public Method getSetterMethod() throws NoSuchMethodException {
        return LinearLayout.class.getMethod("setGravity", int.class);
    }

    @Override
    public void set(LinearLayout target, Integer value) {
        // The Integer is unboxed here, so a null value throws NullPointerException.
        target.setGravity(value);
    }

    @Override
    public Integer get(LinearLayout target) {
        return target.getGravity();
    }
}
