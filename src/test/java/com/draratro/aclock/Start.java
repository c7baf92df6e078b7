package com.draratro.aclock;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draratro.aclock.androidnative.MyFirebaseMessagingService;
import com.draratro.aclock.control.DaydreamController;
import com.draratro.aclock.control.ResourceManager;
import com.draratro.aclock.data.Heritage;
import com.draratro.aclock.db.HeritageOperator;
import com.draratro.aclock.media.MusicPlayer;
import com.draratro.aclock.stubs.server.ContentServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start (./start): the app as its user meets it, a fresh install in Robolectric with the content server on
 * localhost. Commands on standard input act as the touch screen and the system; after each, frames are drawn until
 * the screen settles and the screen is printed as text, with what the app did off its screen. It plays the phone
 * around the app: storage with free space, started services and queued jobs run, what the app opens for the user
 * comes up over it, and the system's parts (screen saver, its settings, push messages) start on command.
 * Not a test: surefire runs only *Test classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobDriver.class, qualifiers = "w360dp-h640dp") // a 16:9 phone, where the whole menu fits
public class Start {
	private static final String HELP = "commands (x right, y down, in screen pixels):\n"
			+ "  tap X Y | drag X1 Y1 X2 Y2 | hold X1 Y1 X2 Y2 (a drag that keeps the finger down) | release | longpress X Y\n"
			+ "  back | button N (dialog: 1 positive, 2 negative, 3 neutral) | link N (web page) | allow | deny (permission)\n"
			+ "  time HH:MM (set the clock) | frames N | actors | screen | home (leave the app) | launch (back to it)\n"
			+ "  broadcast tick|time|timezone|boot|mounted|unmounted (SD card in/out)|headset-on|headset-off\n"
			+ "            |silent|sound (ringer)|ACTION\n"
			+ "  alarms (the scheduled alarms go off)\n"
			+ "  daydream (the system starts the screen saver; a touch or back ends it)\n"
			+ "  daydream-settings (the system opens its settings) | click N (a button there) | pick N (off timer)\n"
			+ "  push TEXT (a push message with an image on the content server)\n"
			+ "  server update|unsupported|fail ID|ok ID|down|up (the content server changes) | help | quit";
	private final Application phone = RuntimeEnvironment.getApplication();
	private AppTestSupport.App app;
	private final List<String> links = new ArrayList<>();
	private int toastsSeen;
	/** Started services at work, as Android runs them, and the last start id. */
	private final List<ServiceController<? extends Service>> services = new ArrayList<>();
	private int startId;
	/** Whether something covers the app (it is paused): an activity it started, the screen saver, the settings. */
	private boolean covered;
	/** An activity that the app started for the user (browser, share chooser, its settings page), until back. */
	private IntentForResult page;
	/** The screen saver while it runs, and its GL thread. */
	private ServiceController<ClockDaydream> dream;
	private GdxHost dreamHost;
	/** The screen saver's settings while open, and the buttons there that click takes. */
	private ActivityController<DaydreamSettingActivity> settings;
	private final List<View> buttons = new ArrayList<>();
	/** Where the finger held by hold is. */
	private float[] held;
	/** The phone's wallpaper last seen, and what it shows. */
	private Bitmap wallpaperSeen;
	private String wallpaperSet;
	/** What was last printed of the app's doings off its screen. */
	private Map<String, String> offScreen = new HashMap<>();
	/** The content server's new data versions since the start, and whether it is down. */
	private int updates;
	private boolean serverDown;

	@Test
	public void start() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // AsyncTasks (jobs, data copy) run where started
		// The phone: 8 of 16 GB free inside, 24 of 32 GB on the SD card (4 KB blocks); notifications allowed.
		ShadowStatFs.registerStats(phone.getFilesDir(), 4 << 20, 2 << 20, 2 << 20);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8 << 20, 6 << 20, 6 << 20);
		shadowOf(phone).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		System.out.println("content server: " + AppTestSupport.server().getBaseUrl() + "\n" + HELP);
		app = AppTestSupport.launch();
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			if (line.isBlank()) {
				continue;
			}
			System.out.println("> " + line);
			try {
				if (command(line.trim().split("\\s+"))) {
					show();
				}
			} catch (Exception | AssertionError e) {
				System.out.println("! " + e);
			}
		}
		if (dream != null) {
			dreamHost.lifecycle(dream::destroy);
			dream = null;
		}
		settings = null;
		page = null;
		uncover(); // the app ends from the foreground
		if (!app.activity.isDestroyed()) {
			app.activity.finish();
			app.close();
		}
		AppTestSupport.server().stop();
	}

	private boolean command(String[] c) throws Exception {
		if (dream != null && c[0].matches("tap|drag|hold|longpress|back")) {
			endDream(c[0].equals("back"));
			return true;
		}
		switch (c[0]) {
		case "tap": app.tap(f(c[1]), f(c[2])); break;
		case "drag": app.drag(f(c[1]), f(c[2]), f(c[3]), f(c[4])); break;
		case "hold":
			app.hold(f(c[1]), f(c[2]), f(c[3]), f(c[4]));
			held = new float[] { f(c[3]), f(c[4]) };
			break;
		case "release":
			app.touch(MotionEvent.ACTION_UP, held[0], held[1]);
			held = null;
			break;
		case "longpress": app.longPress(f(c[1]), f(c[2])); break;
		case "back": back(); break;
		case "button": app.button(-Integer.parseInt(c[1])); break;
		case "link": app.followLink(links.get(Integer.parseInt(c[1]) - 1)); break;
		case "allow": case "deny":
			if (page != null && Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(page.intent.getAction())) {
				if (c[0].equals("allow")) { // the user turns Storage on on the app's settings page
					shadowOf(phone).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}
			} else {
				app.answerPermission(c[0].equals("allow"));
			}
			break;
		case "time":
			AppTestSupport.setTimeOfDay(Integer.parseInt(c[1].split(":")[0]), Integer.parseInt(c[1].split(":")[1]));
			app.broadcast(new Intent(Intent.ACTION_TIME_CHANGED));
			break;
		case "frames":
			frames(Integer.parseInt(c[1]));
			return print();
		case "screen": return print();
		case "actors":
			for (Actor a : AppTestSupport.App.visibleActors(dream != null ? dreamController().getStage() : ResourceManager.getInstance().getStage())) {
				Vector2 p = AppTestSupport.App.center(a);
				System.out.printf("  %s (%.0f,%.0f) %.0fx%.0f %s%n", a.getClass().getName().replaceAll(".*\\.", ""),
						p.x, p.y, a.getWidth(), a.getHeight(), AppTestSupport.App.text(a) == null ? "" : AppTestSupport.App.text(a));
			}
			return false;
		case "broadcast":
			AudioManager audio = phone.getSystemService(AudioManager.class);
			if (c[1].endsWith("mounted")) { // the SD card goes in or out, then the system says so
				ShadowEnvironment.setExternalStorageState(c[1].equals("mounted") ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
			} else if (c[1].startsWith("headset-")) {
				audio.setWiredHeadsetOn(c[1].equals("headset-on"));
			} else if (c[1].equals("silent") || c[1].equals("sound")) {
				audio.setRingerMode(c[1].equals("silent") ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
			}
			app.broadcast(intent(c[1]));
			break;
		case "alarms":
			ShadowAlarmManager alarms = shadowOf(phone.getSystemService(AlarmManager.class));
			for (ScheduledAlarm a : new ArrayList<>(alarms.getScheduledAlarms())) {
				System.out.println("  (alarm for " + shadowOf(a.operation).getSavedIntent().getComponent().getShortClassName() + " goes off)");
				alarms.fireAlarm(a);
			}
			app.frames(1);
			break;
		case "home": cover(); break;
		case "launch":
			if (covered && page == null && dream == null && settings == null) {
				uncover(); // back from the home screen
			} else if (app.activity.isDestroyed()) {
				app = AppTestSupport.launch();
			} else {
				throw new IllegalStateException("the app is running");
			}
			break;
		case "daydream":
			if (dream != null) {
				throw new IllegalStateException("the screen saver runs");
			}
			cover();
			dream = AppTestSupport.startDream();
			dreamHost = new GdxHost(dream.get());
			break;
		case "daydream-settings":
			cover();
			settings = Robolectric.buildActivity(DaydreamSettingActivity.class).setup();
			break;
		case "click":
			buttons.get(Integer.parseInt(c[1]) - 1).performClick();
			shadowOf(phone.getMainLooper()).idle();
			break;
		case "pick":
			((Spinner) settings.get().findViewById(R.id.off_timer_spinner)).setSelection(Integer.parseInt(c[1]) - 1);
			shadowOf(phone.getMainLooper()).idle();
			break;
		case "push":
			String text = String.join(" ", Arrays.copyOfRange(c, 1, c.length));
			Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(
					AppTestSupport.pushMessage(text, AppTestSupport.server().getBaseUrl() + "/share/paris_01.jpg"));
			for (int i = 0; i < 200 && !offScreen().containsValue(phone.getString(R.string.app_name_long) + " / " + text); i++) {
				Thread.sleep(25); // the image loads on its own thread, then hands the text to the main looper
				shadowOf(phone.getMainLooper()).idle();
			}
			break;
		case "server": server(c[1], c.length > 2 ? c[2] : null); return false;
		case "help": System.out.println(HELP); return false;
		default: throw new IllegalArgumentException("unknown command (help lists them)");
		}
		return true;
	}

	/** The vendor changes the content server between two visits of the app; a line says what it now does. */
	private void server(String change, String heritageId) throws Exception {
		ContentServer s = AppTestSupport.server();
		switch (change) {
		case "update":
			updates++;
			s.setDbVersion(1 + updates);
			s.setUpdateInfoVersion(updates);
			s.setWebInfoVersion(updates);
			System.out.println("  (server publishes data version " + (1 + updates) + ": new photos and web news " + updates + ")");
			break;
		case "unsupported":
			s.setSupport(false);
			System.out.println("  (server says the support has ended)");
			break;
		case "fail": case "ok":
			s.setZipFailing(heritageId, change.equals("fail"));
			System.out.println("  (server " + (change.equals("fail") ? "fails" : "serves") + " the " + heritageId + " download)");
			break;
		case "down":
			s.stop();
			serverDown = true;
			System.out.println("  (server does not answer)");
			break;
		case "up":
			if (serverDown) {
				s.start(new URL(s.getBaseUrl()).getPort());
				serverDown = false;
			}
			System.out.println("  (server answers at " + s.getBaseUrl() + ")");
			break;
		default: throw new IllegalArgumentException("unknown server change (help lists them)");
		}
	}

	private static float f(String s) {
		return Float.parseFloat(s);
	}

	private static Intent intent(String name) {
		switch (name) {
		case "tick": return new Intent(Intent.ACTION_TIME_TICK);
		case "time": return new Intent(Intent.ACTION_TIME_CHANGED);
		case "timezone": return new Intent(Intent.ACTION_TIMEZONE_CHANGED);
		case "boot": return new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		case "mounted": return new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard"));
		case "unmounted": return new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard"));
		case "headset-on": return new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1);
		case "headset-off": return new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0);
		case "silent": case "sound": return new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION);
		default: return new Intent(name);
		}
	}

	/** Back goes to what is on top: the settings screen or a started activity closes, else the app has it. */
	private void back() throws Exception {
		if (settings != null) {
			settings.pause().stop().destroy();
			settings = null;
			uncover();
		} else if (page != null) {
			if (page.requestCode >= 0) {
				shadowOf(app.activity).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
			}
			page = null;
			uncover();
		} else {
			app.back();
		}
	}

	/** Something comes up over the app: it pauses, when it runs. */
	private void cover() {
		if (!covered && !app.activity.isFinishing()) {
			covered = true;
			app.pause();
		}
	}

	/** What was over the app is gone: it resumes. */
	private void uncover() {
		if (covered && page == null && dream == null && settings == null) {
			covered = false;
			app.resume();
		}
	}

	/** A touch or back wakes the screen saver (through its own window), and Android ends it. */
	private void endDream(boolean back) throws Exception {
		long now = SystemClock.uptimeMillis();
		if (back) {
			dream.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} else {
			dream.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 235, 0));
		}
		dreamHost.lifecycle(dream::destroy);
		dream = null;
		uncover();
	}

	private void frames(int n) throws InterruptedException {
		for (int i = 0; i < n && dream != null; i++) {
			dreamHost.frames(1, 100); // the dream runs at up to 15 fps; its assets load on a thread meanwhile
			Thread.sleep(10);
		}
		if (dream == null) {
			app.frames(n);
		}
	}

	/**
	 * The system around the app, between frames: started services run (an IntentService on its own thread),
	 * queued jobs run, an activity that the app starts for the user comes up over it (App opens its web page).
	 */
	private void system() throws Exception {
		for (Intent i; (i = shadowOf(phone).getNextStartedService()) != null;) {
			System.out.println("  (service " + i.getComponent().getShortClassName() + " runs)");
			ServiceController<? extends Service> s = Robolectric.buildService(
					Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i).create();
			s.startCommand(0, ++startId);
			services.add(s);
		}
		services.removeIf(s -> shadowOf(s.get()).isStoppedBySelf() && s.destroy() != null);
		for (String job : JobDriver.WORK.keySet()) {
			System.out.println("  (job " + job.replaceAll(".*\\.", "") + " runs)");
		}
		JobDriver.run();
		for (IntentForResult next; page == null && (next = shadowOf(app.activity).peekNextStartedActivityForResult()) != null
				&& (next.intent.getComponent() == null || !next.intent.getComponent().getClassName().equals(WebViewActivity.class.getName()));) {
			page = shadowOf(app.activity).getNextStartedActivityForResult();
			if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(page.intent.getAction())) {
				page = null; // the permission dialog: App answers it
			} else {
				cover();
			}
		}
	}

	/**
	 * Draws frames until the screen settles: the intro ends or waits for the user, the rest is still for 1 s; the
	 * screen saver, never still, runs on for 6 s.
	 */
	private void show() throws Exception {
		String last = "";
		int still = 0;
		long end = System.currentTimeMillis() + 90_000, changed = 0;
		if (dream != null) {
			system();
			frames(60);
		}
		while (dream == null && System.currentTimeMillis() < end && (settings != null || !app.activity.isFinishing())) {
			system();
			String now = screen();
			still = now.equals(last) ? still + 1 : 0;
			changed = still == 0 ? System.currentTimeMillis() : changed;
			last = now;
			boolean waiting = covered || app.web != null || app.dialog() != null || app.permissionRequest() != null;
			if (still >= 60 && System.currentTimeMillis() - changed > 1000 && services.isEmpty()
					&& (waiting || !app.mode().equals("intro"))) {
				break;
			}
			frames(1);
			Thread.sleep(1);
		}
		print();
		if (app.activity.isFinishing() && !app.activity.isDestroyed()) {
			app.close();
			System.out.println("(the app closed; 'launch' starts it again, 'quit' ends)");
		}
	}

	/** The screen as text: the screen saver's, the settings screen's, or the app's with what stands over it. */
	private String screen() {
		if (dream != null) {
			DaydreamController dc = dreamController();
			Heritage h = ReflectionHelpers.getField(dc, "currentHeritage");
			int n = ReflectionHelpers.getField(dc, "currentPhotoNum");
			return "mode: daydream" + (h == null ? "" : "   photo: " + h.getHeritagePhotoArray().get(n).getId()) + "\n"
					+ AppTestSupport.App.screenTexts(dc.getStage());
		}
		if (settings != null) {
			buttons.clear();
			return "mode: daydream settings" + views(settings.get().findViewById(android.R.id.content));
		}
		String s = app.screen();
		return page == null ? s : s + "\nover the app: " + page() + " (back returns)";
	}

	private DaydreamController dreamController() {
		return dream.get().getDaydreamGame().getDaydreamScreen().getDaydreamController();
	}

	/** A settings screen's views, a line each: labels, numbered buttons ((x) checked), the spinner and its items. */
	private String views(View v) {
		if (v instanceof Spinner) {
			Spinner sp = (Spinner) v;
			String s = "\n  off timer: " + sp.getSelectedItem() + "   (pick N:";
			for (int i = 0; i < sp.getCount(); i++) {
				s += " " + (i + 1) + "=" + sp.getItemAtPosition(i);
			}
			return s + ")";
		}
		if (v instanceof CompoundButton) {
			buttons.add(v);
			return "\n  " + buttons.size() + ": (" + (((CompoundButton) v).isChecked() ? "x" : " ") + ") " + ((TextView) v).getText();
		}
		if (v instanceof TextView) {
			return "\n  " + ((TextView) v).getText();
		}
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += views(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	/** The activity that the app started, as the user sees it. */
	private String page() {
		Intent i = page.intent;
		if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
			Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
			return "share chooser \"" + i.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\": " + send.getType() + " \""
					+ send.getStringExtra(Intent.EXTRA_SUBJECT) + "\" \"" + send.getStringExtra(Intent.EXTRA_TEXT) + "\"";
		}
		if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(i.getAction())) {
			return "the app's settings page " + i.getData() + " ('allow' turns Storage on)";
		}
		return Intent.ACTION_VIEW.equals(i.getAction()) ? "browser " + i.getData() : i.toString();
	}

	/** What the app does off its screen, a line each: music, wallpaper, notifications, clipboard, pan. */
	private Map<String, String> offScreen() {
		Map<String, String> s = new LinkedHashMap<>();
		MediaPlayer player = ReflectionHelpers.getField(MusicPlayer.getInstance(), "player");
		String file = ReflectionHelpers.getField(MusicPlayer.getInstance(), "playFilePath");
		boolean playing = player != null && player.isPlaying();
		if (playing || offScreen.containsKey("music")) {
			s.put("music", playing ? "playing " + new File(file).getName() : "off");
		}
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(phone)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		if (wallpaper != wallpaperSeen) { // a new one: the photo that the job picked, the current heritage's for now
			wallpaperSeen = wallpaper;
			wallpaperSet = HeritageOperator.getInstance().getCurrentHeritage().getCurrentPhoto().getId() + ", a "
					+ wallpaper.getWidth() + "x" + wallpaper.getHeight() + " crop";
		}
		if (wallpaper != null) {
			s.put("wallpaper", wallpaperSet);
		}
		for (StatusBarNotification n : shadowOf(phone.getSystemService(NotificationManager.class)).getActiveNotifications()) {
			Bundle x = n.getNotification().extras;
			s.put("notification " + n.getId(), x.getCharSequence("android.title", x.getCharSequence("android.title.big")) // big picture's
					+ " / " + x.getCharSequence("android.text"));
		}
		for (ScheduledAlarm a : shadowOf(phone.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			s.put("alarm for " + shadowOf(a.operation).getSavedIntent().getComponent().getShortClassName(),
					String.format("%tF %<tR", a.triggerAtTime));
		}
		ClipboardManager clip = phone.getSystemService(ClipboardManager.class);
		if (clip.hasPrimaryClip()) {
			s.put("clipboard", String.valueOf(clip.getPrimaryClip().getItemAt(0).getText()));
		}
		ResourceManager rs = ResourceManager.getInstance();
		String pan = "main photo panned to";
		if (app.mode().matches("main|time shift") && rs.getMainView() != null) {
			s.put(pan, Math.round(rs.getMainView().getImageXpercent() * 100) + "% of its width");
		} else if (offScreen.containsKey(pan)) { // as it was, under the other screens
			s.put(pan, offScreen.get(pan));
		}
		return s;
	}

	private boolean print() throws Exception {
		System.out.println(screen().replaceAll("\ntoast: .*", ""));
		List<Toast> toasts = shadowOf(phone).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) { // the toasts since the last screen
			System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
		}
		Map<String, String> now = offScreen();
		for (Map.Entry<String, String> e : now.entrySet()) {
			if (!e.getValue().equals(offScreen.get(e.getKey()))) {
				System.out.println(e.getKey() + ": " + e.getValue());
			}
		}
		for (String gone : offScreen.keySet()) {
			if (!now.containsKey(gone)) {
				System.out.println(gone + ": gone");
			}
		}
		offScreen = now;
		links.clear();
		if (app.web != null && dream == null && settings == null) {
			try (InputStream page = new URL(app.web.get().getIntent().getStringExtra("uri")).openStream()) {
				String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
				System.out.println("  page: " + html.replaceAll("(?s)<head>.*</head>|<a [^>]*>.*?</a>", "").replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
				Matcher m = Pattern.compile("<a href=\"([^\"]*)\">(.*?)</a>").matcher(html);
				while (m.find()) {
					links.add(m.group(1));
					System.out.println("  link " + links.size() + ": " + m.group(2) + " -> " + m.group(1));
				}
			} catch (Exception e) {
				System.out.println("  page: (not loaded: " + e + ")");
			}
		}
		return false;
	}
}
