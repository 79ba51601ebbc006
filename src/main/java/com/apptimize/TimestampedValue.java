/*
 * Pairs a string value with the Date it carries; both are fixed at construction and exposed
 * through getters.
 */
package com.apptimize;

import java.util.Date;

public class TimestampedValue {
    private final Date date;
    private final String value;

    TimestampedValue(Date date, String value) {
        this.date = date;
        this.value = value;
    }

    public Date getTimestamp() {
        return date;
    }

    public String getValue() {
        return value;
    }
}
