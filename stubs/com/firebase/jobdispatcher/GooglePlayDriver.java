// Stand-in for firebase-jobdispatcher's GooglePlayDriver: instead of Google Play services' scheduler,
// it runs a job at once by starting its JobService, with the job's tag as the intent's action.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class GooglePlayDriver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    void schedule(Job job) {
        context.startService(new Intent(context, job.service).setAction(job.tag));
    }
}
