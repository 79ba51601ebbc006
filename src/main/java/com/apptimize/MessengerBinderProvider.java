/*
 * On each get call this Provider returns the binder of the service's messenger, read from the
 * field at call time rather than at construction.
 */
package com.apptimize;

import android.os.IBinder;

class MessengerBinderProvider implements Provider<IBinder> {
    final ApptimizeService service;

    MessengerBinderProvider(ApptimizeService apptimizeService) {
        this.service = apptimizeService;
    }

    @Override // com.apptimize.Provider
    public IBinder get() {
        return this.service.messenger.getBinder();
    }
}
