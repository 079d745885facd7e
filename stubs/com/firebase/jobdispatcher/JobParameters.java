// Stand-in for firebase-jobdispatcher's JobParameters: what a JobService is handed of the job that it runs.
package com.firebase.jobdispatcher;

public interface JobParameters {
}
