/*
 * Exercises the app's background work under Robolectric: the daily data-update alarm, its hourly
 * retry while the server is down, the wallpaper-change alarm in ordered and random modes, and the
 * jobs enqueued at boot. Most tests first rebuild the first-launch state through BatchJob and
 * PreferenceManager. They then send a broadcast or fire a scheduled alarm and idle the main looper
 * so the receiver enqueues its work with JobDriver. JobDriver.run then executes that work. The
 * outcome is read back from the shadow alarm, notification and wallpaper managers and from
 * preferences.
 */
package com.draratro.aclock;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.draratro.aclock.control.PreferenceManager;
import com.draratro.aclock.data.Heritage;
import com.draratro.aclock.db.HeritageOperator;
import com.draratro.aclock.http.BatchJob;
import com.draratro.aclock.stubs.server.ContentServer;

import java.io.File;
import java.net.URI;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The jobs Android starts in the background, each from its broadcast or alarm. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobDriver.class)
public class BackgroundJobsTest {
	/**
	 * One hour in milliseconds, used both for the 24 h daily alarm and the one-hour retry.
	 */
	private static final long HOUR = 3600_000L;
	private ContentServer server;
	private Application app;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;
	private PreferenceManager pm;

	@Before
	public void setUp() throws Exception {
		// The server whose versions the tests raise, and whose stop makes the batch's download
		// fail.
		server = AppTestSupport.server();
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf(app.getSystemService(AlarmManager.class));
		notifications = shadowOf(app.getSystemService(NotificationManager.class));
		// the jobs' AsyncTasks run where they are started, so a job has ended when the looper is idle
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// WORK is static, so work left over from an earlier test would otherwise run in this
		// test's JobDriver.run.
		JobDriver.WORK.clear();
		pm = PreferenceManager.getInstance();
		// The PreferenceManager singleton outlives an earlier test's application, so it is pointed
		// at this one.
		pm.setContext(app);
	}

	/** What the first launch leaves (dialogs, intro batch, default download): paris downloaded, wallpaper on. */
	private void firstLaunch() {
		BatchJob job = new BatchJob(app);
		job.doBatchSequence(true);
		Heritage paris = HeritageOperator.getInstance().getHeritageById("paris");
		// The assertion makes sure paris's first file is really on disk before any test reads it
		// as a wallpaper source.
		assertTrue(job.heritageZipDownload(paris, paris.getFileArray().get(0), true));
		pm.setCurrentHeritage("paris");
		pm.setTermAgree(true);
		pm.setWallpaperChange(true);
		pm.setFirstBoot(false);
	}

	/**
	 * Matches each scheduled alarm by the component class of its PendingIntent's saved intent and
	 * returns the first hit. It returns null when none targets the receiver, which is how tests
	 * check that an alarm was cancelled.
	 */
	private ScheduledAlarm alarm(Class<?> receiver) {
		for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
				return a;
			}
		}
		return null;
	}

	/** The alarm goes off: its broadcast reaches the receiver, whose work the job scheduler then runs. */
	private void fire(ScheduledAlarm a) throws Exception {
		// Order matters: fireAlarm only sends the broadcast, idle delivers it so the receiver can
		// enqueue its work, and only then does JobDriver.run have work to execute.
		alarms.fireAlarm(a);
		shadowOf(getMainLooper()).idle();
		JobDriver.run();
	}

	private static void assertNear(long expected, long actual) {
		// Under a minute of slack covers the time between scheduling and this check, plus any
		// seconds left unset in the expected time.
		assertTrue("alarm at " + actual + ", expected about " + expected, Math.abs(expected - actual) < 60_000);
	}

	@Test
	public void dailyAlarmLoadsTheNewIndexPostsBothNoticesAndSetsTheNextAlarm() throws Exception {
		firstLaunch();
		// The first launch's batch already set the next daily run about a day ahead.
		assertNear(System.currentTimeMillis() + 24 * HOUR, alarm(DownloadJobReceiver.class).triggerAtTime);
		assertEquals(0, notifications.size());
		// Raising the server's versions makes the alarm's batch find a newer database (version 2)
		// plus one update item and one web item.
		server.setDbVersion(2);
		server.setUpdateInfoVersion(1);
		server.setWebInfoVersion(1);

		fire(alarm(DownloadJobReceiver.class));

		// The version moving from 1 to 2 shows the new index was loaded.
		assertEquals(2, pm.getCurrentDBVersion());
		Notification update = notifications.getNotification(2131034325);
		assertEquals("New photos (1)", update.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(update.extras.getParcelable(Notification.EXTRA_PICTURE));
		Notification web = notifications.getNotification(R.string.captured_by);
		assertEquals("New on the web site (1)", web.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// After a successful run the alarm is set a full day ahead again, not the one-hour retry.
		assertNear(System.currentTimeMillis() + 24 * HOUR, alarm(DownloadJobReceiver.class).triggerAtTime);
	}

	@Test
	public void serverDownSetsTheRetryAlarmAnHourAhead() throws Exception {
		// The port is kept so the finally block restarts the server at the same address for the
		// tests that follow.
		int port = URI.create(server.getBaseUrl()).getPort();
		server.stop();
		try {
			// With nothing answering, the batch sets the retry alarm one hour ahead instead of 24
			// hours.
			new BatchJob(app).doBatchSequence(true);
			assertNear(System.currentTimeMillis() + HOUR, alarm(DownloadJobReceiver.class).triggerAtTime);
			fire(alarm(DownloadJobReceiver.class));
			// A retry that fails again sets another hour, so the retries continue hourly.
			assertNear(System.currentTimeMillis() + HOUR, alarm(DownloadJobReceiver.class).triggerAtTime);
		} finally {
			server.start(port);
		}
	}

	/** What an AlarmReceiver alarm (and, with from_activity, MainActivity.onPause) starts. */
	private void wallpaperAlarm() throws Exception {
		app.sendBroadcast(new Intent("set_alarm").setClass(app, AlarmReceiver.class));
		shadowOf(getMainLooper()).idle();
		JobDriver.run();
	}

	private Bitmap wallpaper() {
		// The bitmap set on the system wallpaper; null when the job never set one.
		return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
	}

	/**
	 * Counts, over the whole test, the broadcasts the app sent announcing a wallpaper change.
	 */
	private long changedBroadcasts() {
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> MainActivity.ACTION_ALPHA_WALLPAPER_DID_CHANGED.equals(i.getAction())).count();
	}

	@Test
	public void wallpaperAlarmSetsThePhotoOfTheTimeSlotAndSchedulesItsEnd() throws Exception {
		firstLaunch();
		Calendar end = Calendar.getInstance();
		// Rounds the hour down to even and adds 2. At 13:25 this gives 13/2*2+2 = 14, so 14:00. At
		// 23:10 it gives 24, which the lenient Calendar rolls over to the next day's 00:00.
		end.set(Calendar.HOUR_OF_DAY, end.get(Calendar.HOUR_OF_DAY) / 2 * 2 + 2); // photos change every 2 h
		end.set(Calendar.MINUTE, 0);

		wallpaperAlarm();

		// A height of 256 shows the photo's full height was kept.
		assertEquals(256, wallpaper().getHeight()); // a full-height crop of the 512x256 photo
		assertNear(end.getTimeInMillis(), alarm(AlarmReceiver.class).triggerAtTime);
		assertEquals(1, changedBroadcasts());
		// Ordered mode posts no random-picture notice.
		assertNull(notifications.getNotification(R.id.RANDOM_PICTURE_NOTIFICATION));
	}

	@Test
	public void randomModePicksAnotherHeritageOnceADayCopyingItInAndNotifies() throws Exception {
		firstLaunch();
		// storage moved to the SD card, then kyoto downloaded there
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pm.setStorageExternal(true);
		Heritage kyoto = HeritageOperator.getInstance().getHeritageById("kyoto");
		assertTrue(new BatchJob(app).heritageZipDownload(kyoto, kyoto.getFileArray().get(0), true));
		File internal = new File(app.getFilesDir(), kyoto.getFileArray().get(0).getId());
		// Because the SD card was chosen, kyoto's file lies outside the internal files directory.
		assertFalse(internal.exists());
		pm.setWallpaperChangeMode(PreferenceManager.PREF_WALLPAPER_CHANGE_MODE_RANDAM);

		wallpaperAlarm();

		// Kyoto is the only other downloaded heritage, so random mode must pick it and copy its
		// file into internal storage.
		assertEquals("kyoto", pm.getCurrentHeritage());
		assertTrue(internal.exists());
		assertNotNull(wallpaper());
		Notification n = notifications.getNotification(R.id.RANDOM_PICTURE_NOTIFICATION);
		assertEquals("Kyoto", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// A second run on the same day keeps kyoto, showing the pick happens once a day.
		wallpaperAlarm();
		assertEquals("kyoto", pm.getCurrentHeritage());
	}

	@Test
	public void wallpaperJobSetsNothingBeforeTheFirstLaunchOrWhenOffAndCancelsThePendingChange() throws Exception {
		firstLaunch();
		// With the first-boot flag back on, the job sets neither a wallpaper nor an alarm.
		pm.setFirstBoot(true);
		wallpaperAlarm();
		assertNull(wallpaper());
		assertNull(alarm(AlarmReceiver.class));

		pm.setFirstBoot(false);
		wallpaperAlarm();
		// Once the first launch is done, the run schedules its next change.
		assertNotNull(alarm(AlarmReceiver.class));
		pm.setWallpaperChange(false); // the menu switch; the next pause or alarm runs the job
		wallpaperAlarm();
		// Switched off, the next run cancels the pending alarm. Of the three runs, only one
		// announces a change.
		assertNull(alarm(AlarmReceiver.class));
		assertEquals(1, changedBroadcasts());
	}

	/** Boots the device; returns the jobs enqueued. */
	private String boot() {
		// The receivers enqueue their work through JobDriver. The keys come back in enqueue order
		// because WORK is a LinkedHashMap, and they are cleared without running so the next boot
		// starts empty.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(getMainLooper()).idle();
		String jobs = JobDriver.WORK.keySet().toString();
		JobDriver.WORK.clear();
		return jobs;
	}

	@Test
	public void bootEnqueuesTheWallpaperChangeWhenOnAndTheDataUpdateOnceTheFirstLaunchIsDone() {
		// Fresh preferences have the wallpaper change off and the first launch pending, so nothing
		// is enqueued.
		assertEquals("[]", boot());
		pm.setWallpaperChange(true);
		assertEquals("[" + WallpaperChangeSchedulerService.class.getName() + "]", boot());
		pm.setFirstBoot(false);
		// The wallpaper job is enqueued before the data update.
		assertEquals("[" + WallpaperChangeSchedulerService.class.getName() + ", "
				+ DownloadJobIntentService.class.getName() + "]", boot());
	}
}
