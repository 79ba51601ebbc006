/*
 * Integer-typed ExperimentValue for a variant key, passing false as the third super argument;
 * getValue casts the stored raw value back.
 */
package com.apptimize;

/** An integer value. */
class NumberValue extends ExperimentValue {
    NumberValue(String variantKey, Integer value) {
        super(variantKey, value, false);
    }

    Integer getValue() {
        return (Integer) getRawValue();
    }
}
