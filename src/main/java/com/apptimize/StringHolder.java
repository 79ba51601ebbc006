/*
 * A mutable holder for one string, reached only through static package-level accessors. setValue
 * returns the value it stored, so it can be used inside an expression.
 */
package com.apptimize;

public class StringHolder {
    private String value;

    static String setValue(StringHolder holder, String value) {
        holder.value = value;
        return value;
    }

    static String getValue(StringHolder holder) {
        return holder.value;
    }
}
