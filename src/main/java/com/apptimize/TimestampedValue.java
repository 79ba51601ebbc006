package com.apptimize;

import java.util.Date;

public class TimestampedValue {
    private final Date date;
    private final String label;

    TimestampedValue(Date date, String label) {
        this.date = date;
        this.label = label;
    }

    public Date getTimestamp() {
        return date;
    }

    public String getValue() {
        return label;
    }
}
