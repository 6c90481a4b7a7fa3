// Stand-in for the maker's process keep-alive framework (com.spore.common.dpro.sun.DproApplication), which no registry serves.
// In the main process it starts the services of the persistent and daemon processes that getDproConfigurations() names,
// and schedules the job service, which starts them again when the system has stopped them.
package com.spore.common.dpro.sun;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;

public abstract class DproApplication extends Application {
    public static final int JOB_ID = 0x0d9e0;
    private static final long JOB_PERIOD_MS = 15 * 60 * 1000L;

    public abstract DproConfigurations getDproConfigurations();

    @Override
    public void onCreate() {
        super.onCreate();
        DproConfigurations configurations = getDproConfigurations();
        startDproServices(configurations);
        if (configurations.job != null) {
            JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(getPackageName(), configurations.job.serviceName))
                    .setPeriodic(JOB_PERIOD_MS)
                    .build());
        }
    }

    /** Starts the services of the persistent and daemon processes. */
    public void startDproServices(DproConfigurations configurations) {
        for (DproConfigurations.DproConfiguration configuration
                : new DproConfigurations.DproConfiguration[]{configurations.persistent, configurations.daemon}) {
            if (configuration != null && !configuration.serviceName.isEmpty()) {
                try {
                    startService(new Intent().setClassName(getPackageName(), configuration.serviceName));
                } catch (IllegalStateException e) {
                    // a background start is refused; the job starts it later
                }
            }
        }
    }
}
