/*
 * Drives the ClockDaydream screensaver end to end: its settings screen, photo cycling across
 * downloaded heritages, the clock, the music rules and the off timer. dream() starts the dream
 * service through AppTestSupport and wraps it in GdxHost, which draws libGDX frames and advances
 * the main looper with them. until() keeps drawing until a condition holds. The controller's state
 * is read from the visible actors on its stage and from private fields through ReflectionHelpers.
 * tearDown destroys the dream through GdxHost.lifecycle, so its GL thread is done before the next
 * test.
 */
package com.draratro.aclock;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.draratro.aclock.control.DaydreamController;
import com.draratro.aclock.control.PreferenceManager;
import com.draratro.aclock.control.ResourceManager;
import com.draratro.aclock.data.Heritage;
import com.draratro.aclock.db.HeritageOperator;
import com.draratro.aclock.http.BatchJob;
import com.draratro.aclock.media.MusicPlayer;
import com.draratro.aclock.ui.ClockDigit;
import com.draratro.aclock.ui.TimeShiftClock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import jp.zalleza.android.util.CalendarUtil;
import jp.zalleza.gdx.scene2d.ImageEx;
import jp.zalleza.gdx.scene2d.TextImageEx;
import jp.zalleza.gdx.scene2d.TextureEx;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** ClockDaydream attached as Android attaches a dream, and its settings screen. */
@RunWith(RobolectricTestRunner.class)
public class DaydreamTest {
	private Application app;
	private PreferenceManager pm;
	private ServiceController<ClockDaydream> sc;
	private GdxHost host;
	private DaydreamController dc;
	/**
	 * A singleton shared by all tests; setUp points it at each test's application.
	 */
	private final MusicPlayer music = MusicPlayer.getInstance();

	@Before
	public void setUp() throws Exception {
		// Started for the batch in firstLaunch; the returned server is not needed here.
		AppTestSupport.server();
		app = RuntimeEnvironment.getApplication();
		pm = PreferenceManager.getInstance();
		pm.setContext(app); // the singletons outlive a test's application
		music.setContext(app);
		// Every media source reports a 60 s duration with no preparation delay, so playback can
		// start without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
	}

	@After
	public void tearDown() throws Exception {
		// host is null when no dream was started, or when the test already destroyed it itself.
		if (host != null) host.lifecycle(sc::destroy);
	}

	/** What the first launch leaves for the daydream: these heritages downloaded, the first one current. */
	private void firstLaunch(String... ids) {
		BatchJob job = new BatchJob(app);
		job.doBatchSequence(true);
		for (String id : ids) {
			Heritage h = HeritageOperator.getInstance().getHeritageById(id);
			assertTrue(job.heritageZipDownload(h, h.getFileArray().get(0), true));
		}
		// The first id becomes the current heritage, so callers must pass at least one id.
		pm.setCurrentHeritage(ids[0]);
	}

	/** Android attaches the dream; the host then plays its GL thread. */
	private void dream() {
		sc = AppTestSupport.startDream();
		host = new GdxHost(sc.get());
		dc = sc.get().getDaydreamGame().getDaydreamScreen().getDaydreamController();
	}

	/** Draws frames 100 ms apart (slower than the 15 fps cap, so none waits) until done holds. */
	private void until(BooleanSupplier done) {
		// A 60 s wall-clock deadline; past it the assertion fails with "never came".
		long end = System.nanoTime() + 60_000_000_000L;
		while (!done.getAsBoolean()) {
			assertTrue("never came", System.nanoTime() < end);
			// Each frame moves libGDX's delta time and the looper's clock forward 100 ms.
			host.frames(1, 100);
		}
	}

	/** The texts one can see, in drawing order. */
	private String shown() {
		return shown(dc.getStage().getRoot());
	}

	private static String shown(Actor a) {
		// An actor that is hidden or fully transparent hides its whole subtree too.
		if (!a.isVisible() || a.getColor().a == 0) return "";
		// Each text ends with "|" and children are visited depth-first, so "Paris|France|" means
		// those two texts in that order.
		String s = a instanceof TextImageEx ? ((TextImageEx) a).getText() + "|" : "";
		if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) s += shown(c);
		return s;
	}

	private int photo() {
		return ReflectionHelpers.getField(dc, "currentPhotoNum");
	}

	private String heritage() {
		return ReflectionHelpers.<Heritage>getField(dc, "currentHeritage").getId();
	}

	private TimeShiftClock clock() {
		// Searches only the stage's top-level actors. It returns null when the clock is turned
		// off.
		for (Actor a : dc.getStage().getActors()) if (a instanceof TimeShiftClock) return (TimeShiftClock) a;
		return null;
	}

	private static String digits(Calendar cal) {
		String s = "";
		// Concatenates the time's digits as CalendarUtil formats them.
		for (Integer d : CalendarUtil.getFormatedBaseTimeIntArray(cal)) s += d;
		return s;
	}

	private String clockDigits() {
		String s = "";
		for (Actor a : clock().getChildren())
			if (a instanceof ClockDigit) s += ClockDigit.digitMap.indexOfValue((TextureEx) ((ClockDigit) a).getTexture());
		return s;
	}

	@Test
	public void titleDevicesAndFadingPhotosThenAnotherHeritageWithClockAndMusic() {
		firstLaunch("paris", "kyoto");
		pm.setPlayMusicOnDaydream(true);
		dream();
		// The default ringer mode is normal, so music starts at once.
		assertTrue(music.isPlaying()); // not in silent mode: the speaker plays
		until(() -> shown().equals("Paris|France|"));
		until(() -> shown().equals("Captured by|Camera One|Lens One|"));
		// The clock fades in with the first photo; opacity 1 means fully shown.
		until(() -> clock() != null && clock().getOpacity() == 1); // with the first photo
		assertEquals(digits(Calendar.getInstance()), clockDigits());
		Calendar earlier = Calendar.getInstance();
		// Setting the clock three hours back and then sending a TIME_TICK shows that the tick
		// resets it to the current time.
		earlier.add(Calendar.HOUR_OF_DAY, -3);
		clock().setTime(earlier);
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(getMainLooper()).idle();
		assertEquals(digits(Calendar.getInstance()), clockDigits());

		List<Integer> photos = new ArrayList<>();
		// Fetched once, so the same image actor is watched across every photo change.
		ImageEx next = ReflectionHelpers.getField(dc, "nextImage");
		boolean[] crossFade = { false };
		until(() -> {
			// Each photo number is recorded once when it first shows. The list ends with kyoto's
			// first photo, 0, after paris's 0 to 11.
			if (photos.isEmpty() || photos.get(photos.size() - 1) != photo()) photos.add(photo());
			// Any frame with an opacity strictly between 0 and 1 shows a cross-fade took place.
			crossFade[0] |= next.getOpacity() > 0 && next.getOpacity() < 1;
			return heritage().equals("kyoto");
		});
		assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 0]", photos.toString());
		assertTrue(crossFade[0]);
		until(() -> shown().equals("Kyoto|Japan|"));
		assertTrue(music.isPlaying());
		// "Lens Two" shows kyoto's own device data replacing paris's.
		until(() -> shown().equals("Captured by|Camera One|Lens Two|"));
	}

	@Test
	public void inSilentModeTheMusicPlaysOnlyWithAHeadset() {
		firstLaunch("paris");
		pm.setPlayMusicOnDaydream(true);
		// Vibrate counts as silent mode, so the speaker stays quiet.
		app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		dream();
		assertFalse(music.isPlaying());
		// The "state" extra is 1 when a headset is plugged in and 0 when it is unplugged.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		shadowOf(getMainLooper()).idle();
		assertTrue(music.isPlaying());
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		shadowOf(getMainLooper()).idle();
		assertFalse(music.isPlaying());
	}

	/**
	 * The sw600dp qualifier makes ResourceManager treat the device as a tablet.
	 */
	@Test
	@Config(qualifiers = "sw600dp")
	public void withoutADownloadedHeritageTheTabletShowsTheDownloadMessageAtUpTo15FpsAndAHeadsetPlaysNothing() {
		// No firstLaunch, so no heritage is downloaded.
		pm.setPlayMusicOnDaydream(true);
		app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		dream();
		assertTrue(ResourceManager.getInstance().isTablet());
		int[] n = { 0 };
		long t = System.nanoTime();
		// Ten frames 100 ms apart, each already later than 66 ms, so none waits and together they
		// stay under half a second.
		until(() -> n[0]++ == 10); // a frame that came later than 66 ms does not wait
		assertTrue(System.nanoTime() - t < 500_000_000L);
		t = System.nanoTime();
		// At 15 fps each 16 ms frame is held to about 66 ms, about 660 ms for ten. The 400 ms
		// bound leaves room for timing slack.
		host.frames(10); // 16 ms frames wait the rest of 66 ms
		assertTrue(System.nanoTime() - t >= 400_000_000L);
		assertEquals(app.getString(R.string.daydream_needs_heritage_download) + "|", shown());
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		shadowOf(getMainLooper()).idle();
		// With no heritage, a headset still plays nothing.
		assertFalse(music.isPlaying());
	}

	@Test
	public void withTheOtherHeritagesFileGoneItsOwnPhotosGoOnCycling() {
		firstLaunch("paris", "kyoto");
		// Removes kyoto's downloaded file; the delete must succeed for the test to mean anything.
		assertTrue(app.getFileStreamPath(HeritageOperator.getInstance().getHeritageById("kyoto").getDownloadedFileId()).delete());
		dream();
		// Paris goes through photo 11 and back to 1 instead of moving on to kyoto.
		until(() -> photo() == 11);
		until(() -> photo() == 1);
		assertEquals("paris", heritage());
	}

	@Test
	public void settingsShowAndStoreTheChoicesTheDreamFollowsUntilTheOffTimerFadesTheMusicAndBlanks() {
		firstLaunch("paris");
		// A stored 30 makes the spinner open on "30 minutes".
		pm.setOfftimerOnDaydream(30);
		DaydreamSettingActivity a = Robolectric.setupActivity(DaydreamSettingActivity.class);
		RadioGroup musicRadio = a.findViewById(R.id.daydream_music_radio);
		RadioGroup clockRadio = a.findViewById(R.id.daydream_clock_radio);
		Spinner offTimer = a.findViewById(R.id.off_timer_spinner);
		assertEquals(R.id.daydream_music_off, musicRadio.getCheckedRadioButtonId());
		assertEquals(R.id.daydream_clock_on, clockRadio.getCheckedRadioButtonId());
		assertEquals("30 minutes", offTimer.getSelectedItem());
		a.findViewById(R.id.daydream_music_on).performClick();
		a.findViewById(R.id.daydream_clock_off).performClick();
		// Position 1 is the 15-minute entry, as checked below.
		offTimer.setSelection(1);
		// Idling lets the spinner's selection listener store the choice.
		shadowOf(getMainLooper()).idle();
		assertTrue(pm.isPlayMusicOnDaydream());
		assertFalse(pm.isDisplayClockOnDaydream());
		assertEquals(15, pm.getOffTimerOnDaydream());
		// The activity is finished first, so the dream only sees the stored preferences.
		a.finish();

		dream();
		assertTrue(music.isPlaying());
		// The off time is about 15 minutes from now, within 5 s.
		assertEquals(System.currentTimeMillis() + 15 * 60_000, (long) ReflectionHelpers.getField(dc, "offTime"), 5_000);
		until(() -> photo() == 1);
		assertNull(clock());
		dc.setOffTimer(1); // as the 15 minutes end
		// isClear means the screen has blanked; the music has faded out by then.
		until(() -> sc.get().getDaydreamGame().getDaydreamScreen().isClear());
		assertFalse(music.isPlaying());
	}

	@Test
	public void aDreamEndedBeforeItsOffTimeLeavesNoOffTimerRunning() throws Exception {
		firstLaunch("paris");
		pm.setOfftimerOnDaydream(15);
		// Threads alive before the dream, so only off-timer threads the dream started are checked.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		dream();
		host.lifecycle(sc::destroy);
		// Cleared so tearDown does not destroy the dream a second time.
		host = null;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().equals("offtimer")) {
				// Each new "offtimer" thread must end within 5 s of the dream being destroyed.
				t.join(5_000);
				assertFalse(t.isAlive());
			}
		}
	}
}
