// Stand-in for the maker's compat service base (com.compat.service.CompatService), which no registry serves:
// a Service that can be started or bound, and stays started.
package com.compat.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class CompatService extends Service {
    private final Binder binder = new Binder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
