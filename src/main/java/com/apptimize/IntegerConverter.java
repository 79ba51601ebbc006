/*
 * Converts between Integer and NumberValue in both directions. Each Integer is wrapped with null
 * as the first constructor argument, and getValue() reads it back. The two type getters report the
 * classes this converter handles.
 */
package com.apptimize;

public class IntegerConverter
implements Converter<Integer, NumberValue> {
    @Override
    public NumberValue convert(Integer n) {
        return new NumberValue(null, n);
    }

    @Override
    public Integer revert(NumberValue value) {
        return value.getValue();
    }

    @Override
    public Class<Integer> getSourceType() {
        return Integer.class;
    }

    @Override
    public Class<NumberValue> getTargetType() {
        return NumberValue.class;
    }
}
