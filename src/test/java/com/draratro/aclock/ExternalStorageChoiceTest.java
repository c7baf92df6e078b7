/*
 * Steps through the first-launch dialogs with AppTestSupport.App to the storage dialog. With the
 * card removed, picking the SD card still requests permission first. Granting it then shows a
 * mount toast and reopens the same dialog, and internal storage stays chosen. Once the card is
 * mounted, the same choice is stored and the wallpaper dialog follows.
 */
package com.draratro.aclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;

import com.draratro.aclock.control.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Choosing the SD card asks for the storage permission (100) and needs a mounted card. */
@RunWith(RobolectricTestRunner.class)
public class ExternalStorageChoiceTest {
	@Test
	public void sdCardAsksPermission100AndNeedsAMountedCard() throws Exception {
		AppTestSupport.App app = AppTestSupport.launch();
		app.answerTerms(true);
		app.button(AlertDialog.BUTTON_POSITIVE); // Wi-Fi
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		app.button(AlertDialog.BUTTON_NEGATIVE); // SD card
		// The permission request comes before the mount check, so it happens even with no card.
		assertEquals(100, app.permissionRequest().requestCode);

		app.answerPermission(true);
		assertEquals(app.activity.getString(R.string.storage_external_needs_mount), app.toast());
		assertEquals(app.activity.getString(R.string.select_storage), shadowOf(app.dialog()).getTitle());
		// The failed choice stores nothing.
		assertFalse(PreferenceManager.getInstance().isStorageExternal());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.button(AlertDialog.BUTTON_NEGATIVE); // SD card, now in place
		assertTrue(PreferenceManager.getInstance().isStorageExternal());
		assertEquals(app.activity.getString(R.string.first_boot_wallpaper_setup), shadowOf(app.dialog()).getMessage());
	}
}
