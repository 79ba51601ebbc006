/*
 * Runnable that passes its stored Message to the owning MessageProcessor's processMessage when
 * run.
 */
package com.apptimize;

import android.os.Message;

class MessageDispatchTask implements Runnable {
    final Message msg;
    final MessageProcessor owner;

    MessageDispatchTask(MessageProcessor owner, Message msg) {
        this.owner = owner;
        this.msg = msg;
    }

    @Override
    public void run() {
        owner.processMessage(msg);
    }
}
