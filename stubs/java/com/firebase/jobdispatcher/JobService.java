// Stand-in for Firebase JobDispatcher's JobService (com.firebase.jobdispatcher): the service that the dispatcher
// hands its jobs to. Nothing in the app schedules a job, so none is handed over.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        // Null here; the library's JobService returns the binder the dispatcher uses.
        return null;
    }
}
