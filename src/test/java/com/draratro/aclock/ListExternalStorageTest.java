/*
 * Drives the app from first launch, with downloads unsupported and storage on the SD card, through
 * a storage permission withdrawn in settings. It then makes a download that lands on the SD card
 * and a selection that copies it to internal storage. It reuses ListJobsTest's helpers and shared
 * app and rs fields, so both must be set before openList or swipe runs.
 */
package com.draratro.aclock;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static com.draratro.aclock.ListJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import com.draratro.aclock.control.PreferenceManager;
import com.draratro.aclock.control.ResourceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The heritage list with the photos on the SD card, the server's support ended. */
@RunWith(RobolectricTestRunner.class)
public class ListExternalStorageTest {
	@Test
	public void downloadAsksPermission102ThenSelectingCopiesToInternal() throws Exception {
		// With support off and the kyoto zip failing, the first attempt ends with the unsupported
		// message and kyoto stays undownloaded.
		AppTestSupport.server().setSupport(false);
		AppTestSupport.server().setZipFailing("kyoto", true);
		AppTestSupport.setTimeOfDay(7, 0);
		app = AppTestSupport.launch();
		app.answerTerms(true);
		app.button(BUTTON_POSITIVE); // Wi-Fi
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.button(BUTTON_NEGATIVE); // SD card
		app.answerPermission(true);
		app.button(BUTTON_NEGATIVE); // wallpaper later
		toMain();
		rs = ResourceManager.getInstance();
		assertTrue(PreferenceManager.getInstance().isStorageExternal());
		// Registering 1000 free blocks on both stores lets the free-space check pass wherever the
		// download is written.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		ShadowStatFs.registerStats(app.activity.getFilesDir(), 1000, 1000, 1000);
		// The user takes the storage permission back in the system settings.
		shadowOf(app.activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		openList();
		swipe(-200);
		tapCenter();
		app.button(BUTTON_POSITIVE);
		// Request 102 is asked at download time because the permission was revoked after setup.
		assertEquals(102, app.permissionRequest().requestCode);
		app.answerPermission(true);
		assertEquals("Downloads are no longer supported.", runDownloadService());
		assertEquals("kyoto Download", center());

		AppTestSupport.server().setZipFailing("kyoto", false);
		tapCenter();
		assertEquals("Download complete.", download());
		// The zip lands in the SD card's files directory, not internal files, since external
		// storage is current.
		File sd = app.activity.getExternalFilesDir(null), files = app.activity.getFilesDir();
		assertTrue(new File(sd, "kyoto.zip").exists());
		assertFalse(new File(files, "kyoto.zip").exists());

		// Selecting kyoto copies its zip and BGM into internal files; paris is not copied there.
		tapCenter();
		toMain();
		assertEquals("kyoto", PreferenceManager.getInstance().getCurrentHeritage());
		assertTrue(new File(files, "kyoto.zip").exists() && new File(files, "kyoto.mp3").exists());
		assertFalse(new File(files, "paris.zip").exists());
		assertEquals("Kyoto", header());
	}
}
