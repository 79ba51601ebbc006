/*
 * Holds a public static reference to the TransactionTooLargeException class, assigned once when
 * this class initializes.
 */
package com.apptimize;

import android.os.TransactionTooLargeException;

class TransactionTooLargeHolder {
    public static Class<TransactionTooLargeException> transactionClass;

    static {
        TransactionTooLargeHolder.transactionClass = TransactionTooLargeException.class;
    }
}
