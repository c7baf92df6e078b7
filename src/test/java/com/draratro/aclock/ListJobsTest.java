package com.draratro.aclock;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draratro.aclock.control.InputManager;
import com.draratro.aclock.control.PreferenceManager;
import com.draratro.aclock.control.ResourceManager;
import com.draratro.aclock.db.HeritageOperator;
import com.draratro.aclock.media.MusicPlayer;
import com.draratro.aclock.ui.ListThumbnail;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The heritage list from the main screen (internal storage). The list runs
 * machu_picchu (coming soon), random, [paris], kyoto, machu_picchu, random, ... around the centre slot.
 */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {
	static AppTestSupport.App app;
	static ResourceManager rs;

	/** The centre slot: its heritage, its visible texts, and "delete" while its delete button shows. */
	static String center() {
		ListThumbnail t = rs.getList().getCenter();
		String s = t.getTargetId();
		for (Actor c : t.getChildren()) {
			s += c.isVisible() && AppTestSupport.App.text(c) != null ? " " + AppTestSupport.App.text(c) : "";
		}
		return t.getDeleteButton().isVisible() ? s + " delete" : s;
	}

	static String header() {
		return rs.getHeader().getCenterInfo().getHeritageNameText();
	}

	static void openList() {
		app.tap(rs.getFooter().getListButton());
		app.frames(40);
	}

	/** A swipe; dx < 0 brings the next slot to the centre. */
	static void swipe(int dx) {
		app.drag(160 - dx / 2, 235, 160 + dx / 2, 235);
		app.frames(30);
	}

	static void tapCenter() {
		app.tap(160, 235);
		app.frames(10);
	}

	/** Waits for the main screen, its cover gone and touch back on. */
	static void toMain() throws Exception {
		assertTrue(app.screen(), app.until(() -> app.mode().equals("main") && InputManager.getInstance().isTouchable(), 20));
	}

	/** Yes on kyoto's download dialog (zip + BGM size), then the service as Android runs it; returns the toast at its end. */
	static String download() throws Exception {
		assertEquals("Download the photos (15.21 KB)?", shadowOf(app.dialog()).getMessage());
		app.button(BUTTON_POSITIVE);
		return runDownloadService();
	}

	static String runDownloadService() throws Exception {
		assertEquals("The download has started.", app.toast());
		Intent service = shadowOf(app.activity.getApplication()).getNextStartedService();
		Robolectric.buildService(HeritageDownloadService.class, service).create().startCommand(0, 1);
		app.until(() -> !app.toast().equals("The download has started."), 10);
		return app.toast();
	}

	@Test
	public void browseDownloadSelectRandomAndDelete() throws Exception {
		AppTestSupport.setTimeOfDay(7, 0);
		app = AppTestSupport.mainScreen(false);
		rs = ResourceManager.getInstance();
		File files = app.activity.getFilesDir();
		HeritageOperator db = HeritageOperator.getInstance();
		PreferenceManager pm = PreferenceManager.getInstance();

		// Browse: the list button opens it (wallpaper off: its on/off buttons show); swipes move the slots;
		// only the centre slot answers a tap; coming soon does nothing.
		openList();
		assertEquals("list", app.mode());
		assertEquals("paris", center());
		assertTrue(app.texts().contains("Change the wallpaper with the time of day"));
		swipe(-200);
		assertEquals("kyoto Download", center());
		assertEquals("Kyoto", header());
		app.tap(20, 235);
		assertNull(app.dialog());
		swipe(-200);
		assertEquals("machu_picchu Coming soon", center());
		tapCenter();
		assertNull(app.dialog());
		swipe(200);

		// Download: no room; the zip fails; then done and marked downloaded.
		tapCenter();
		app.button(BUTTON_POSITIVE);
		assertEquals("Not enough free space in Internal storage.", app.toast());
		ShadowStatFs.registerStats(files, 1000, 1000, 1000);
		AppTestSupport.server().setZipFailing("kyoto", true);
		tapCenter();
		assertEquals("The download failed.", download());
		assertEquals("kyoto Download", center());
		AppTestSupport.server().setZipFailing("kyoto", false);
		tapCenter();
		assertEquals("Download complete.", download());
		assertEquals("kyoto delete", center());
		assertTrue(db.isDownloadById("kyoto"));

		// Select: kyoto becomes current (stored) with its photo, header and music (on, as the menu sets it).
		pm.setPlayMusicOnApp(true);
		tapCenter();
		toMain();
		assertEquals("kyoto", pm.getCurrentHeritage());
		assertEquals("kyoto_04.jpg", rs.getCurrentHeritagePhoto().getId());
		assertEquals("Kyoto", header());
		assertEquals("kyoto.mp3", ReflectionHelpers.getField(MusicPlayer.getInstance(), "playFilePath"));

		// The current heritage: a long press is refused, a tap just returns.
		openList();
		app.longPress(160, 235);
		assertEquals("Kyoto is in use and cannot be deleted.", app.toast());
		tapCenter();
		toMain();
		assertEquals("kyoto", pm.getCurrentHeritage());

		// Random: the random slot picks the other downloaded heritage, wallpaper mode 1.
		openList();
		swipe(200);
		swipe(200);
		assertEquals("random Random by day", center());
		tapCenter();
		toMain();
		assertEquals("paris", pm.getCurrentHeritage());
		assertEquals(1, pm.getWallpaperChangeMode());
		assertEquals("Paris", header());

		// Delete (button): kyoto's zip and BGM go, it is marked not downloaded.
		openList();
		swipe(-200);
		swipe(-200);
		assertEquals("kyoto delete", center());
		app.tap(AppTestSupport.App.center(rs.getList().getCenter().getDeleteButton()));
		assertEquals("Delete the photos of Kyoto (15.21 KB)?", shadowOf(app.dialog()).getMessage());
		app.button(BUTTON_POSITIVE);
		assertEquals("kyoto Download", center());
		assertFalse(new File(files, "kyoto.zip").exists() || new File(files, "kyoto.mp3").exists());
		assertFalse(db.isDownloadById("kyoto"));

		// A heritage whose file is gone is marked not downloaded when tapped.
		tapCenter();
		assertEquals("Download complete.", download());
		assertTrue(new File(files, "kyoto.zip").delete());
		tapCenter();
		assertEquals("kyoto Download", center());
		assertFalse(db.isDownloadById("kyoto"));

		// Back closes the list; a drag from the right edge opens it again at the current (random) slot.
		app.back();
		toMain();
		app.drag(318, 235, 100, 235);
		app.frames(40);
		assertEquals("list", app.mode());
		assertEquals("random Random by day", center());
	}
}
