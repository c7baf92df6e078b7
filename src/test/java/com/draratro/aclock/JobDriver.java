package com.draratro.aclock;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Binder;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Plays the system's JobScheduler for JobIntentService work (Robolectric's own shadow drops the
 * work items): it keeps what enqueueWork hands over, and run() starts each job as the system
 * does: it creates and binds the job's service and calls startJob on its IJobService binder with
 * JobParameters whose callback hands out the job's work items, one after another.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobDriver extends ShadowJobScheduler.ShadowJobSchedulerImpl {
	/** Enqueued work by service class name, in order. */
	static final Map<String, Queue<JobWorkItem>> WORK = new LinkedHashMap<>();

	@Implementation
	@Override
	public int enqueue(JobInfo job, JobWorkItem work) {
		WORK.computeIfAbsent(job.getService().getClassName(), k -> new ArrayDeque<>()).add(work);
		return super.enqueue(job, work);
	}

	/**
	 * Runs every enqueued job; it has ended on return when AsyncTasks run in place
	 * (ShadowPausedAsyncTask.overrideExecutor), as JobIntentService runs its work in one.
	 */
	static void run() throws Exception {
		while (!WORK.isEmpty()) {
			String name = WORK.keySet().iterator().next();
			Queue<JobWorkItem> work = WORK.remove(name);
			ServiceController<? extends Service> service =
					Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
			Binder callback = new Binder();
			callback.attachInterface((IJobCallback) Proxy.newProxyInstance(IJobCallback.class.getClassLoader(),
					new Class<?>[] { IJobCallback.class }, (p, m, a) -> m.getName().equals("dequeueWork") ? work.poll()
							: m.getName().equals("asBinder") ? callback : m.getReturnType() == boolean.class ? true : null),
					IJobCallback.Stub.DESCRIPTOR);
			IJobService.Stub.asInterface(service.get().onBind(new Intent())).startJob(new JobParameters(callback, null,
					0, null, null, null, 0, false, false, false, null, null, null));
			shadowOf(getMainLooper()).idle();
			service.destroy();
		}
	}
}
