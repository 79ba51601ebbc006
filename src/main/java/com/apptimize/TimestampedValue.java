package com.apptimize;

import java.util.Date;

public class TimestampedValue {
    private final Date date;
    private final String label;

    private TimestampedValue(Date date, String label) {
        this.date = date;
        this.label = label;
    }

    public Date getDate() {
        return date;
    }

    public String getLabel() {
        return label;
    }
}
