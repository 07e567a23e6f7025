/*
 * Schedules a persisted periodic job whose start and stop callbacks both start QuickReadManager
 * with the source "jobservice". scheduleJob does its work at most once per process, and only when
 * RECEIVE_BOOT_COMPLETED is granted, which the platform requires for a persisted job.
 */
package com.belvalin.quickread;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;

import com.belvalin.utils.Logger;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class QRJobService extends JobService {

    /**
     * Starts true and is cleared on the first scheduling attempt; onStartJob and onStopJob return
     * it, so once scheduled they report the work as finished and ask for no reschedule.
     */
    private static boolean scheduled = true;

    public static void scheduleJob(Context context) {
        // Checked against the calling process and uid, since setPersisted(true) makes build or
        // schedule fail without this permission.
        Boolean publicPermission = context.checkPermission("android.permission.RECEIVE_BOOT_COMPLETED", Binder.getCallingPid(), Binder.getCallingUid()) == PackageManager.PERMISSION_GRANTED;

        if (publicPermission && scheduled) {
            try {
                // Cleared before building, so an attempt that throws is not retried in this
                // process.
                scheduled = false;
                ComponentName serviceName = new ComponentName(context, QRJobService.class);
                // Job id 1 replaces any earlier job with that id; the period is 10 * 1000 = 10
                // seconds, which newer platforms raise to their minimum period.
                JobInfo jobInfo = new JobInfo.Builder(1, serviceName)
                        .setPeriodic(10 * 1000)
                        .setPersisted(true)
                        .build();
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(jobInfo);
            } catch (Throwable e) {
                Logger.logError("QRJobService", e.getMessage());
            }
        }
    }


    @Override
    public boolean onStartJob(JobParameters params) {
        QuickReadManager.getInstance().start("jobservice");
        return scheduled;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        QuickReadManager.getInstance().start("jobservice");
        return scheduled;
    }
}
