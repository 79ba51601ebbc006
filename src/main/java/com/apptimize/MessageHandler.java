/*
 * Handler bound to the given Looper that routes each incoming message through Flags.safeRun with a
 * HandleMessageTask. The static callSuperHandleMessage lets that task reach Handler's own
 * handleMessage, which the override here would otherwise hide.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MessageHandler extends Handler {
    final MessageProcessor owner;

    MessageHandler(MessageProcessor owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        Flags.safeRun(MessageProcessor.TAG, new HandleMessageTask(this, msg));
    }

    static void callSuperHandleMessage(MessageHandler handler, Message msg) {
        handler.superHandleMessage(msg);
    }

    private void superHandleMessage(Message msg) {
        super.handleMessage(msg);
    }

}
