package com.apptimize;

/** Gives the SDK label that DefaultParams puts under each of its keys. */
final class jc {
    private jc() {
    }

    static String _access$000() {
        return CommonUtils.label();
    }
}
