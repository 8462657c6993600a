/*
 * Checks job-scheduler keep-alive in PushKeepaliveManager. Enabling must schedule exactly four
 * jobs for PushJobService, each with its own constraint, and enable that service component. The
 * service must end at once from both onStartJob and onStopJob. Disabling must cancel only the
 * manager's jobs, leave a job of another component pending and disable the component.
 */
package com.qihoo.pushsdk.keepalive.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manager keeps its first context, so the account switch has its own class. */
@RunWith(RobolectricTestRunner.class)
public class PushKeepaliveManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private int state(Class<?> cls) {
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, cls));
	}

	@Test
	public void jobKeepAliveSchedulesFourJobsThatEndAtOnceAndCancelsThem() {
		JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

		PushKeepaliveManager.getInstance(app).enableJobServiceKeepAlive(true);
		List<JobInfo> jobs = scheduler.getAllPendingJobs();
		// After the count check, the switch ties each id to a constraint: 1 is periodic, 2 needs
		// charging, 3 needs idle, and any other id must be 4 with an unmetered network.
		assertEquals(4, jobs.size());
		for (JobInfo job : jobs) {
			assertEquals(PushJobService.class.getName(), job.getService().getClassName());
			switch (job.getId()) {
			case 1: assertTrue(job.isPeriodic()); break;
			case 2: assertTrue(job.isRequireCharging()); break;
			case 3: assertTrue(job.isRequireDeviceIdle()); break;
			default: assertEquals(4, job.getId()); assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());
			}
		}
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(PushJobService.class));
		PushJobService service = Robolectric.setupService(PushJobService.class);
		// In JobService, false from onStartJob means the work is already done, and false from
		// onStopJob means the job is not rescheduled; both are called with null parameters here.
		assertFalse(service.onStartJob(null));
		assertFalse(service.onStopJob(null));

		// The minimum latency is needed because JobInfo.Builder.build() rejects a job with no
		// constraints.
		scheduler.schedule(new JobInfo.Builder(99, new ComponentName(app, "com.EvmeNex.OwnJob")).setMinimumLatency(1000).build());
		PushKeepaliveManager.getInstance(app).enableJobServiceKeepAlive(false);
		// Only job 99 may remain, so disabling must cancel the manager's own job ids rather than
		// every pending job.
		assertEquals(1, scheduler.getAllPendingJobs().size());
		assertEquals(99, scheduler.getAllPendingJobs().get(0).getId());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(PushJobService.class));
	}
}
