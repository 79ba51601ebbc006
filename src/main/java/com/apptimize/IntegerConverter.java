package com.apptimize;

public class IntegerConverter
implements Converter<Integer, NumberValue> {
    @Override
    public NumberValue fromInteger(Integer n) {
        return new NumberValue(null, n);
    }

    @Override
    public Integer toInteger(NumberValue value) {
        return value.getValue();
    }

    @Override
    public Class<Integer> getIntegerClass() {
        return Integer.class;
    }

    @Override
    public Class<NumberValue> getValueClass() {
        return NumberValue.class;
    }
}
