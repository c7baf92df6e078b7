/*
 * Starts the app with a version 1 leftover flag in the default shared preferences. It then answers
 * the terms page and each dialog in turn, checking their texts and the preference each answer
 * stores. These are data deletion, Wi-Fi notice, storage choice and wallpaper change. After the
 * last dialog no dialog remains, the first-boot flag is cleared and, after 30 frames, the intro
 * shows its loading circle with the activity still running.
 */
package com.draratro.aclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.draratro.aclock.control.PreferenceManager;
import com.draratro.aclock.control.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first launch's terms page and dialogs (after version 1, its data deletion first) lead to the intro. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {
	@Test
	public void agreeingToTheTermsLeadsThroughWiFiStorageAndWallpaperDialogsToTheIntro() throws Exception {
		// An install of version 1 left its first-boot flag behind: its data deletion dialog comes first.
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(PreferenceManager.IS_V1_FIRST_BOOT, false).commit();
		AppTestSupport.App app = AppTestSupport.launch();
		// The launch opens the terms page with the agreement address as its "uri" extra.
		assertEquals(ResourceManager.URL_TERM_OF_USE_AGREE, app.web.get().getIntent().getStringExtra("uri"));
		app.answerTerms(true);
		PreferenceManager pm = PreferenceManager.getInstance();
		assertTrue(pm.isTermAgree());

		assertEquals(app.activity.getString(R.string.versionup_delete_caution), shadowOf(app.dialog()).getMessage());
		app.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.activity.getString(R.string.recommendWifi), shadowOf(app.dialog()).getMessage());
		app.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.activity.getString(R.string.select_storage), shadowOf(app.dialog()).getTitle());
		app.button(AlertDialog.BUTTON_POSITIVE); // internal
		assertFalse(pm.isStorageExternal());
		assertEquals(app.activity.getString(R.string.first_boot_wallpaper_setup), shadowOf(app.dialog()).getMessage());
		app.button(AlertDialog.BUTTON_POSITIVE); // ON
		assertTrue(pm.isWallpaperChange());
		// The wallpaper answer is the one that ends the first boot.
		assertFalse(pm.isFirstBoot());

		// No further dialog follows the wallpaper answer.
		assertNull(app.dialog());
		app.frames(30);
		assertEquals("intro", app.mode());
		assertTrue(ResourceManager.getInstance().getLoadingCircle().isVisible());
		// The intro keeps the activity running rather than finishing it.
		assertFalse(app.activity.isFinishing());
	}
}
