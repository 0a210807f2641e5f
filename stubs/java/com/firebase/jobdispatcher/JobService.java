// Stand-in for Firebase JobDispatcher's JobService (com.firebase.jobdispatcher). A job reaches the app's service as
// the dispatcher hands it over: an Intent with the action "com.firebase.jobdispatcher.ACTION_EXECUTE" and the
// job's tag in the extra "tag", started on the service. onStartJob runs it; a job that onStartJob keeps running
// (returns true) is stopped with onStopJob when the service is destroyed.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public abstract class JobService extends Service {

    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";

    private final List<JobParameters> running = new ArrayList<JobParameters>();

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_EXECUTE.equals(intent.getAction())) {
            final String tag = intent.getStringExtra("tag");
            JobParameters job = new JobParameters() {
                public String getTag() {
                    return tag;
                }
            };
            if (onStartJob(job)) {
                running.add(job);
            }
        }
        if (running.isEmpty()) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        for (JobParameters job : new ArrayList<JobParameters>(running)) {
            onStopJob(job);
        }
        running.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
