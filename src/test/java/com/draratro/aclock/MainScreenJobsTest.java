package com.draratro.aclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draratro.aclock.control.PreferenceManager;
import com.draratro.aclock.control.ResourceManager;
import com.draratro.aclock.data.HeritagePhoto;
import com.draratro.aclock.media.MusicPlayer;
import com.draratro.aclock.ui.MainView;
import com.draratro.aclock.ui.TimeShiftPoint;
import com.draratro.aclock.ui.TimeShiftUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

import jp.zalleza.gdx.scene2d.ImageEx;

/** Time shift, detail panel, panning, music and headset, each from the main screen at 07:00. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
	private ResourceManager rs;
	private AppTestSupport.App app;

	@Test
	public void mainScreenJobs() throws Exception {
		AppTestSupport.setTimeOfDay(7, 0);
		// Music switched on (the menu's switch) before this start.
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(PreferenceManager.PLAY_MUSIC_ON_APP, true).commit();
		app = AppTestSupport.mainScreen(false);
		rs = ResourceManager.getInstance();
		timeShift();
		detailPanel();
		panning();
		musicAndHeadset();
		timeShiftMarksThePointOfTheShownPhotoEvenInASlotOverTwelveHours();
	}

	private void timeShift() throws Exception {
		TimeShiftUI ts = rs.getTimeShiftUI();
		ShadowVibrator vibrator = shadowOf((Vibrator) app.activity.getSystemService(Context.VIBRATOR_SERVICE));
		app.tap(160, 250);
		app.frames(30);
		assertEquals("time shift", app.mode());
		String now = clock(ts);
		// Dragging down 40 px moves the clock some hours on, into another photo: it shows, with a 40 ms buzz.
		press(160, 200, 0, 1, 5, 3);
		assertTrue(app.until(() -> rs.getMainView().getTimeShiftImage().isVisible(), 10));
		assertEquals(MainActivity.VIBERATE_ONE_SHOT_TIME, vibrator.getMilliseconds());
		assertNotEquals("paris_04.jpg", ts.getCurrentPhoto().getId());
		assertNotEquals(now, clock(ts));
		// At most 12 hours on.
		touch(MotionEvent.ACTION_MOVE, 160, 460);
		assertEquals(String.format("%02d", (Integer.parseInt(now.substring(0, 2)) + 12) % 24) + now.substring(2), clock(ts));
		// Letting go brings the clock back to now.
		touch(MotionEvent.ACTION_UP, 160, 460);
		assertTrue(app.until(() -> now.equals(clock(ts)) && !rs.getMainView().getTimeShiftImage().isVisible(), 10));
		assertEquals("paris_04.jpg", ts.getCurrentPhoto().getId());
		// A tap ends it; so does back.
		app.tap(160, 250);
		assertTrue(app.until(() -> app.mode().equals("main"), 5));
		app.tap(160, 250);
		app.frames(30);
		app.back();
		assertTrue(app.until(() -> app.mode().equals("main"), 5));
		assertEquals("paris_04.jpg", rs.getCurrentHeritagePhoto().getId());
	}

	private void detailPanel() throws Exception {
		String base = AppTestSupport.server().getBaseUrl();
		// The first touch in the top band opens the camera and lens panel.
		app.tap(160, 100);
		assertTrue(app.until(() -> rs.getDetailDevices().getY() == rs.getDetailDevices().getBottomY(), 5));
		assertEquals("detail", app.mode());
		assertTrue(app.texts().contains("Lens One"));
		assertTrue(app.texts().contains("06:00 - 08:00 [04/12]  Camera One, 24mm F1.4"));
		// The camera logo and the lens name open their links in the browser.
		app.tap((Actor) getField(getField(rs.getDetailDevices(), "cameraInfo"), "cameraLogo"));
		Intent browser = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(base + "/products/cam1/", browser.getDataString());
		app.tap(app.find("Lens One"));
		assertEquals(base + "/products/lens1/", shadowOf(app.activity).getNextStartedActivity().getDataString());
		// The footer shares the photo through the chooser.
		app.tap(app.find("Share this photo"));
		Intent chooser = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Paris " + base + "/share/paris_04.jpg #a_clock", share.getStringExtra(Intent.EXTRA_TEXT));
		// The top band closes it, and so does back.
		app.tap(160, 100);
		assertTrue(app.until(() -> app.mode().equals("main"), 5));
		app.tap(160, 100);
		assertTrue(app.until(() -> rs.getDetailDevices().getY() == rs.getDetailDevices().getBottomY(), 5));
		app.back();
		assertTrue(app.until(() -> app.mode().equals("main"), 5));
		assertEquals(rs.getDetailDevices().getTopY(), rs.getDetailDevices().getY(), 0);
	}

	private void panning() throws Exception {
		MainView view = rs.getMainView();
		ImageEx image = getField(view, "viewImage");
		int max = (Integer) getField(view, "viewImageWidth") - (Integer) getField(view, "viewImageViewPortWidth");
		int x0 = image.getTextureRegionX();
		// Dragging left moves the photo left; after release it goes on (in the app's real-time clock), then stops.
		press(200, 250, -1, 0, 10, 2);
		int x1 = image.getTextureRegionX();
		assertTrue(x1 > x0);
		touch(MotionEvent.ACTION_UP, 155, 250);
		for (int i = 0; i < 120; i++) touch(-1, 0, 0);
		int x2 = image.getTextureRegionX();
		assertTrue(x2 > x1 && x2 <= max);
		for (int i = 0; i < 10; i++) touch(-1, 0, 0);
		assertEquals(x2, image.getTextureRegionX());
		// Never past either end.
		for (int i = 0; i < 3; i++) {
			press(290, 250, -1, 0, 35, 7);
			touch(MotionEvent.ACTION_UP, 20, 250);
		}
		assertEquals(max, image.getTextureRegionX());
		for (int i = 0; i < 3; i++) {
			press(20, 250, 1, 0, 35, 7);
			touch(MotionEvent.ACTION_UP, 290, 250);
		}
		assertEquals(0, image.getTextureRegionX());
	}

	private void musicAndHeadset() {
		AudioManager audio = (AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(playing());
		app.pause();
		assertFalse(playing());
		app.resume();
		assertTrue(playing());
		// Unplugging a headset with the ringer on keeps the music.
		headset(audio, false);
		assertTrue(playing());
		// In silent mode the music plays only with a headset.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		app.pause();
		app.resume();
		assertFalse(playing());
		headset(audio, true);
		assertTrue(playing());
		headset(audio, false);
		assertFalse(playing());
	}

	private void timeShiftMarksThePointOfTheShownPhotoEvenInASlotOverTwelveHours() throws Exception {
		// paris_01 (0000) now lasts until 20:00 and paris_04 is emptied: 07:00 is paris_01's.
		java.util.List<HeritagePhoto> photos = rs.getCurrentHeritage().getHeritagePhotoArray();
		photos.get(0).setEndTime("2000");
		photos.get(3).setEndTime("0600");
		app.tap(160, 250);
		app.frames(30);
		TimeShiftUI ts = rs.getTimeShiftUI();
		assertEquals("paris_01.jpg", ts.getCurrentPhoto().getId());
		HeritagePhoto active = null;
		for (Actor a : ts.getChildren()) {
			if (a instanceof TimeShiftPoint && a.getColor().a == TimeShiftPoint.ACTIVE_OPACITY) {
				active = ((TimeShiftPoint) a).getPhoto();
			}
		}
		assertSame(ts.getCurrentPhoto(), active);
	}

	private String clock(TimeShiftUI ts) {
		return AppTestSupport.App.text(getField(ts, "clock"));
	}

	private void headset(AudioManager audio, boolean plugged) {
		audio.setWiredHeadsetOn(plugged);
		app.broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", plugged ? 1 : 0));
	}

	private static boolean playing() {
		MediaPlayer player = getField(MusicPlayer.getInstance(), "player");
		return player != null && player.isPlaying();
	}

	/**
	 * A finger put down at (x, y) that moves 25 px along (ux, uy) at once, leaving the 20 px tap square before
	 * libGDX's long press (1.1 s of real time) can take the gesture, then steps moves of step px, a frame apart.
	 */
	private void press(float x, float y, int ux, int uy, int step, int steps) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		for (int d = 25; d <= 25 + step * steps; d += step) touch(MotionEvent.ACTION_MOVE, x + ux * d, y + uy * d);
	}

	/** A finger step (screen pixels, y down; action -1: none): AppTestSupport's paced touch, or a paced frame. */
	private void touch(int action, float x, float y) throws InterruptedException {
		if (action < 0) {
			Thread.sleep(16);
			app.frames(1);
		} else {
			app.touch(action, x, y);
		}
	}
}
