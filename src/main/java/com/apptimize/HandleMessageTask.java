/*
 * Gives one message to the handler's owner, and falls back to the handler's superclass handling
 * when the owner reports the message unhandled.
 */
package com.apptimize;

import android.os.Message;

class HandleMessageTask implements Runnable {
    final MessageHandler handler;
    final Message msg;

    HandleMessageTask(MessageHandler handler, Message msg) {
        this.handler = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        if (!handler.owner.processMessage(msg)) {
            MessageHandler.callSuperHandleMessage(handler, msg);
        }
    }
}
