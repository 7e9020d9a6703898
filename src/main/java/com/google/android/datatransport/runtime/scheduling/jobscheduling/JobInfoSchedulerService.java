/*
 * Builds a dispatch spec from the job's extras, then uploads on a new thread. The store is opened
 * per job and closed on that thread, and the finishing task is then posted to the main looper, so
 * onStartJob returns at once.
 */
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.PersistableBundle;

import app.tasks.TaskRunnable;
import backend.LoggingBackend;
import priorities.Priority;
import runtime.DispatchSpec;
import runtime.DispatchSpecBuilder;
import scheduling.EventStoreHolder;
import store.EventStore;
import store.StoreConfig;

/**
 * The upload job. Its extras name the backend ("backendName"), the priority ("priority", the
 * ordinal) and the spec's "extras". The batch is uploaded off the main thread; then the job
 * finishes on the main thread, without rescheduling.
 */
public class JobInfoSchedulerService extends JobService {
    /** The store settings the jobs upload with. */
    public static StoreConfig config = new StoreConfig(200);

    @Override
    public boolean onStartJob(final JobParameters params) {
        final PersistableBundle extras = params.getExtras();
        final DispatchSpecBuilder builder = DispatchSpec.builder();
        builder.setBackendName(extras.getString("backendName"));
        // The stored ordinal indexes Priority.values(). A missing key reads as 0, the first
        // priority, and an out-of-range value throws ArrayIndexOutOfBoundsException.
        builder.priority = Priority.values()[extras.getInt("priority")];
        builder.extras = extras.getString("extras");
        final DispatchSpec spec = builder.build();
        // One store per job, closed in finally so it is released even when the upload throws.
        final EventStore store = new EventStore(this, config);
        final Handler main = new Handler(getMainLooper());
        new Thread(() -> {
            try {
                new EventStoreHolder(store, LoggingBackend.instance).upload(spec);
            } finally {
                store.close();
            }
            // Reached only when upload returns normally; an exception skips this post.
            main.post(new TaskRunnable(this, 7, params));
        }).start();
        // The job goes on until jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        // Returning true asks the system to reschedule a job it stopped early.
        return true;
    }
}
