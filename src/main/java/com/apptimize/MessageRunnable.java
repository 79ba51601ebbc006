/*
 * Defers handling of an Android Message: run() passes the captured message to its
 * MessageProcessor's processMessage.
 */
package com.apptimize;

import android.os.Message;

class MessageRunnable
implements Runnable {
    final Message msg;
    final MessageProcessor owner;

    MessageRunnable(MessageProcessor owner, Message msg) {
        this.owner = owner;
        this.msg = msg;
    }

    @Override
    public void run() {
        this.owner.processMessage(this.msg);
    }
}
