/*
 * The Messenger wraps a MessageHandler on the given looper, so its messages are handled on that
 * looper's thread. With no receiver, or one that returns false, processMessage reports the message
 * unhandled and HandleMessageTask falls back to the superclass.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * Receives the messages sent to this process' Messenger and hands them to its receiver.
 */
class MessageProcessor {
    static final String TAG = MessageProcessor.class.getSimpleName();
    private final Handler.Callback receiver;
    private final Messenger messenger;

    MessageProcessor(Looper looper, Handler.Callback receiver) {
        this.receiver = receiver;
        this.messenger = new Messenger(new MessageHandler(this, looper));
    }

    Messenger getMessenger() {
        return messenger;
    }

    boolean processMessage(Message msg) {
        return receiver != null && receiver.handleMessage(msg);
    }
}
