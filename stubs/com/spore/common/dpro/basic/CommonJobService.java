// Stand-in for the maker's keep-alive job service (com.spore.common.dpro.basic.CommonJobService), which no registry serves.
// Each run of the periodic job starts the app's persistent and daemon process services again.
package com.spore.common.dpro.basic;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.spore.common.dpro.sun.DproApplication;

public class CommonJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        if (getApplication() instanceof DproApplication) {
            DproApplication app = (DproApplication) getApplication();
            app.startDproServices(app.getDproConfigurations());
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
