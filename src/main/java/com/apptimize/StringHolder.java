package com.apptimize;

public class StringHolder {
    private String value;

    static String _access$002(StringHolder holder, String value) {
        holder.value = value;
        return value;
    }

    static String _access$000(StringHolder holder) {
        return holder.value;
    }
}
