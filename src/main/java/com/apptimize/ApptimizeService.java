/*
 * On creation it takes a Messenger from MessengerSupplier. onBind returns null while none was
 * obtained, so the binding gets no binder; otherwise it returns the binder from
 * MessengerBinderProvider.
 */
package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

/**
 * The bound service through which the app's other processes reach this one's Messenger.
 */
public class ApptimizeService extends Service {
    static final String TAG = ApptimizeService.class.getSimpleName();
    Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        messenger = new MessengerSupplier(this).get();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (messenger == null) {
            return null;
        }
        return new MessengerBinderProvider(this).get();
    }
}
