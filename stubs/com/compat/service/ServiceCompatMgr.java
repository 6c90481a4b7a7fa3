// Stand-in for the maker's service compat manager (com.compat.service.ServiceCompatMgr), which no registry serves.
// It starts the service and binds it too, so that it runs where a background start is refused (Android 8 and later),
// and keeps it bound for the life of the process.
package com.compat.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class ServiceCompatMgr {
    private static final ServiceCompatMgr INSTANCE = new ServiceCompatMgr();

    public static ServiceCompatMgr getInstance() {
        return INSTANCE;
    }

    public void startCompatService(Context context, Class<? extends CompatService> serviceClass) {
        Context app = context.getApplicationContext();
        Intent intent = new Intent(app, serviceClass);
        try {
            app.startService(intent);
        } catch (IllegalStateException e) {
            // a background start is refused: the binding below runs it
        }
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
