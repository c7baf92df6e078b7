package com.draratro.aclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draratro.aclock.control.PreferenceManager;
import com.draratro.aclock.control.ResourceManager;
import com.draratro.aclock.media.MusicPlayer;
import com.draratro.aclock.ui.Menu;
import com.draratro.aclock.ui.MenuRowWithRadioButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import jp.zalleza.android.util.FileUtil;
import jp.zalleza.android.util.StringUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/** The menu (switches, web pages, share, storage change with its data copy), from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // a 16:9 phone, where the whole menu fits on the screen
public class MenuJobsTest {
	private ResourceManager rs;
	private PreferenceManager pm;
	private AppTestSupport.App app;
	private Menu menu;
	private File internal, external;

	@Test
	public void menuJobs() throws Exception {
		app = AppTestSupport.mainScreen(false); // before ResourceManager reads the server's address
		rs = ResourceManager.getInstance();
		pm = PreferenceManager.getInstance();
		menu = rs.getMenu();
		FileUtil files = new FileUtil(app.activity);
		internal = app.activity.getFilesDir();
		external = files.getSDPackageDir();
		switches();
		pagesAndShare();
		storageChange();
	}

	private void switches() throws Exception {
		MenuRowWithRadioButton wallpaper = menu.getSwitchWallpaper(), music = menu.getSwitchMusic();
		open();
		assertTrue(app.texts().containsAll(Arrays.asList("Wallpaper", "Music", "Current: Internal storage", "Share this app")));
		tap(wallpaper, "buttonOn");
		assertTrue(pm.isWallpaperChange());
		tap(wallpaper, "buttonOff");
		assertFalse(pm.isWallpaperChange());
		// Music on plays only once the menu has closed (back), and stops while it is open (drag from the left edge).
		tap(music, "buttonOn");
		assertTrue(pm.isPlayMusicOnApp());
		assertFalse(MusicPlayer.getInstance().isPlaying());
		app.back();
		assertTrue(app.until(() -> app.mode().equals("main"), 5));
		assertTrue(MusicPlayer.getInstance().isPlaying());
		app.drag(3, 300, 340, 300);
		assertTrue(app.until(() -> app.mode().equals("menu") && !MusicPlayer.getInstance().isPlaying(), 5));
		// Back from a page of the menu the music plays again (MainActivity.onResume); off stops it at once.
		app.tap(app.find("FAQ"));
		app.back();
		assertTrue(MusicPlayer.getInstance().isPlaying());
		tap(music, "buttonOff");
		assertFalse(pm.isPlayMusicOnApp());
		assertFalse(MusicPlayer.getInstance().isPlaying());
		// A swipe to the left closes it; the music stays off.
		app.drag(340, 300, 20, 300);
		assertTrue(app.until(() -> app.mode().equals("main"), 5));
		assertFalse(MusicPlayer.getInstance().isPlaying());
	}

	private void pagesAndShare() throws Exception {
		open();
		String[][] pages = {{"Terms of use", ResourceManager.URL_TERM_OF_USE}, {"About the Alpha project", ResourceManager.URL_ABOUT_ALPHA},
				{"FAQ", ResourceManager.URL_FAQ}};
		for (String[] page : pages) {
			app.tap(app.find(page[0]));
			assertEquals(page[1], app.web.get().getIntent().getStringExtra("uri"));
			app.back();
			assertNull(app.web);
		}
		app.tap(app.find("Share this app"));
		Intent share = shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = "Alpha Clock " + ResourceManager.URL_THIS_APP_PAGE;
		assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
		ClipboardManager clipboard = app.activity.getSystemService(ClipboardManager.class);
		assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText());
	}

	private void storageChange() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/", 1000, 1000, 1000); // 4 MB free everywhere
		new File(internal, "kyoto.zip").createNewFile(); // a heritage other than the current one
		// Internal to SD card: the caution names the size, then the permission (101) is asked.
		ArrayList<Runnable> background = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		app.tap(menu.getChangeDirectory());
		assertEquals("Move the data to SD card? " + String.join(" ", StringUtil.longToByteStrings(sum(internal)))
				+ " will be copied.", shadowOf(app.dialog()).getMessage().toString());
		app.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(101, app.permissionRequest().requestCode);
		// Denied for good: the app's settings page is offered, and the copy starts once the permission is on there.
		app.answerPermission(false);
		app.button(AlertDialog.BUTTON_POSITIVE);
		Intent settings;
		do settings = shadowOf(app.activity).getNextStartedActivityForResult().intent;
		while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction()));
		assertEquals("package:com.draratro.aclock", settings.getDataString());
		shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(app.activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
		// Cancel on the progress dialog (the copy held back here) deletes the partial copy and keeps the storage.
		assertEquals("Data transfer", shadowOf(app.dialog()).getTitle());
		new File(external, "paris.zip").createNewFile(); // copied so far
		app.button(AlertDialog.BUTTON_NEGATIVE);
		assertNull(app.dialog());
		assertArrayEquals(new String[0], external.list());
		assertFalse(pm.isStorageExternal());
		// Done: the source keeps only the current heritage, its BGM and the index.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		change("SD card", true);
		assertEquals(names("kyoto.zip", "paris.mp3", "paris.zip"), names(external.list()));
		assertEquals(names("paris.mp3", "paris.zip", "v2_index.zip"), names(internal.list()));
		// Back to internal: no room, then done.
		ShadowStatFs.registerStats(internal, 1000, 0, 0);
		app.tap(menu.getChangeDirectory());
		app.button(AlertDialog.BUTTON_POSITIVE);
		assertTrue(app.until(() -> "Not enough free space in Internal storage.".equals(app.toast()), 5));
		ShadowStatFs.unregisterStats(internal);
		change("Internal storage", false);
		assertEquals(names("kyoto.zip", "paris.mp3", "paris.zip", "v2_index.zip"), names(internal.list()));
		assertEquals(0, external.list().length);
		// The SD card removed while in use: a message, then the row offers internal storage without copying.
		change("SD card", true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		app.broadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file://" + external)));
		assertEquals("The SD card was removed.", app.toast());
		app.tap(menu.getChangeDirectory());
		assertEquals("No SD card found. Switch to internal storage?", shadowOf(app.dialog()).getMessage().toString());
		app.button(AlertDialog.BUTTON_POSITIVE);
		assertFalse(pm.isStorageExternal());
		app.frames(2);
		assertEquals("Current: Internal storage", AppTestSupport.App.text(menu.getChangeDirectory().getDescription()));
		app.tap(menu.getChangeDirectory());
		assertEquals("Insert an SD card to use it.", app.toast());
	}

	/** Taps the storage row, agrees to the caution and waits for the copy to end. */
	private void change(String to, boolean external) throws Exception {
		app.tap(menu.getChangeDirectory());
		app.button(AlertDialog.BUTTON_POSITIVE);
		assertTrue(app.until(() -> pm.isStorageExternal() == external && app.dialog() == null, 5));
		assertEquals("The storage was changed to " + to + ".", app.toast());
		app.frames(2);
		assertEquals("Current: " + to, AppTestSupport.App.text(menu.getChangeDirectory().getDescription()));
	}

	private void open() throws Exception {
		app.tap(rs.getFooter().getMenuButton());
		assertTrue(app.until(() -> app.mode().equals("menu") && app.find("Share this app") != null, 5));
		app.frames(40);
	}

	private void tap(MenuRowWithRadioButton row, String button) {
		app.tap((Actor) getField(row, button));
	}

	private static long sum(File dir) {
		long sum = 0;
		for (File f : dir.listFiles()) sum += f.length();
		return sum;
	}

	private static TreeSet<String> names(String... names) {
		return new TreeSet<>(Arrays.asList(names));
	}
}
