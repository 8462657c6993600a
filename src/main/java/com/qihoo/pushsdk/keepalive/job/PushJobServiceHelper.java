/*
 * Turns the PushJobService component on or off and keeps four JobScheduler jobs, ids 1 to 4, that
 * target it in step with that state. enableOrNot first sets the component's enabled state, then
 * either schedules all four jobs through scheduleJob or cancels those ids. Each step catches and
 * logs its own failure, so one failing does not stop the other. scheduleJob gives each id its own
 * trigger condition and reads PushKeepaliveManager.persistedJobs when building, so that flag must
 * be set before enabling.
 */
package com.qihoo.pushsdk.keepalive.job;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.qihoo.pushsdk.log.PushLog;

public class PushJobServiceHelper {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setEnabled(Context context, boolean enabled) {
        // Below API 21 nothing happens: the component state is left as it is and no job is
        // touched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            enableOrNot(enabled, context);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void enableOrNot(boolean enabled, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                setComponentEnabled(context, enabled);
            } catch (Throwable e) {
                PushLog.debug("PushJobServiceHelper", "PushJobSerivce.enableOrNot() PushJobSerivce error, e=" + e.getMessage());
            }

            if (enabled) {
                try {
                    scheduleJobs(context);

                } catch (Throwable e) {
                    PushLog.debug("PushJobServiceHelper", "PushJobSerivce.enableOrNot() PushJobSerivce.scheduleJobs error, e=" + e.getMessage(), e);
                }
            } else {
                try {
                    // If no scheduler service is returned, the exception raised in the loop is
                    // caught below and logged as a warning.
                    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    // Only the four jobs of scheduleJobs are cancelled; the app's other jobs stay.
                    for (int id = 1; id <= 4; id++) {
                        jobScheduler.cancel(id);
                    }
                } catch (Throwable e) {
                    PushLog.warn("PushJobServiceHelper", "PushJobSerivce.enableOrNot() jobScheduler.cancel error, e=" + e.getMessage());
                }
            }
        }
    }

    private static void setComponentEnabled(Context context, boolean enabled) {
        PackageManager pm = context.getPackageManager();
        // The name is built from this app's own package. DONT_KILL_APP keeps the running process
        // alive through the change.
        ComponentName name = new ComponentName(context.getPackageName(), PushJobService.class.getName());
        if (pm != null) {
            pm.setComponentEnabledSetting(name, enabled ?
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void scheduleJobs(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduleJob(1, context);
            scheduleJob(2, context);
            scheduleJob(3, context);
            scheduleJob(4, context);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static void scheduleJob(int id, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PushLog.debug("PushJobServiceHelper", "scheduleJob(): JobId=" + id);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler == null) {
                PushLog.debug("PushJobServiceHelper", "PushJobSerivce.schedule() jobScheduler is null");
                return;
            }

            ComponentName serviceName = new ComponentName(context.getPackageName(), PushJobService.class.getName());
            // Scheduling an id that is already pending replaces that job, so calling
            // enableOrNot(true) again resets the four jobs rather than adding copies.
            JobInfo.Builder builder = new JobInfo.Builder(id, serviceName);
            switch (id) {
                case 1: {
                    // Job 1 repeats every 120 seconds; from API 24 the system raises periods
                    // shorter than 15 minutes to that minimum.
                    builder.setPeriodic(120 * 1000L);
                    break;
                }
                case 2: {
                    // Jobs 2 to 4 run once, no sooner than 120 seconds after scheduling, and only
                    // while charging, while idle, or on an unmetered network respectively.
                    builder.setMinimumLatency(120 * 1000L);
                    builder.setRequiresCharging(true);
                    break;
                }
                case 3: {
                    builder.setMinimumLatency(120 * 1000L);
                    builder.setRequiresDeviceIdle(true);
                    break;
                }
                case 4: {
                    builder.setMinimumLatency(120 * 1000L);
                    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
                    break;
                }
                default:
            }

            if (PushKeepaliveManager.persistedJobs) {
                // A persisted job survives a reboot; the flag is read on each call, so changing it
                // affects only jobs scheduled afterwards.
                builder.setPersisted(true);
            }

            // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0); a failure is only logged
            // and not retried.
            if (jobScheduler.schedule(builder.build()) <= 0) {
                PushLog.debug("PushJobServiceHelper", "KLServiceHelper.schedule() jobScheduler.schedule result <= 0");
            }

        }
    }
}
