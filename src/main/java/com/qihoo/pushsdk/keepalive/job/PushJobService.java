/*
 * Target service for the scheduled keep-alive jobs; onStartJob returns false, so each job counts
 * as finished at once, and onStopJob's false asks for no retry.
 */
package com.qihoo.pushsdk.keepalive.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PushJobService extends JobService {

    public PushJobService() {
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

}
