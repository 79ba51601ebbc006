/*
 * Extends ItemFactory with start, stop, pause, resume, reset and flush, with attach, and with
 * register, which pairs a MethodBinding with a reflective Method.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface SyncController extends ItemFactory {
    void attach(ItemFactory itemFactory, Integer num);

    void flush();

    void pause();

    void register(MethodBinding<?, ?, ?> methodBinding, Method method);

    void reset();

    void resume();

    void start();

    void stop();
}
