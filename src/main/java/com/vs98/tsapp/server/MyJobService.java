/*
 * Firebase JobDispatcher job that only logs: onStartJob returns false, telling the dispatcher the
 * work is already done, and onStopJob returns false, so a stopped job is not rescheduled.
 */
package com.vs98.tsapp.server;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {
    private static final String TAG = "MyJobService";
    
    @Override
    public boolean onStartJob(JobParameters jobExecutionContext) {
        Log.d(TAG, "Performing long running task in scheduled job");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobExecutionContext) {
        return false;
    }

}
