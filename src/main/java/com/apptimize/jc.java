package com.apptimize;

/** Holds the SDK label that DefaultParams puts under each of its keys. */
final class jc {
    private static final String value = CommonUtils.label();

    private jc() {
    }

    static String _access$000() {
        return value;
    }
}
