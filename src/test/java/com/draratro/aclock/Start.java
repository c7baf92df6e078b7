package com.draratro.aclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (./start): the app as its user meets it, a fresh install in Robolectric with the content server on
 * localhost. Commands on standard input act as the touch screen and the system; after each, frames are drawn until
 * the screen settles and the screen is printed as text. Not a test: surefire runs only *Test classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobDriver.class)
public class Start {
	private static final String HELP = "commands (x right, y down, in screen pixels):\n"
			+ "  tap X Y | drag X1 Y1 X2 Y2 | longpress X Y | back | button N (dialog: 1 positive, 2 negative, 3 neutral)\n"
			+ "  link N (web page) | allow | deny (permission) | time HH:MM (set the clock) | frames N | actors | screen\n"
			+ "  broadcast tick|time|timezone|boot|mounted|unmounted (SD card in/out)|headset-on|headset-off|ACTION\n"
			+ "  alarms (run every scheduled alarm, then queued jobs) | launch (start the app again after it closed)\n"
			+ "  help | quit";
	private AppTestSupport.App app;
	private List<String> links = new ArrayList<>();
	private int toastsSeen;

	@Test
	public void start() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // AsyncTasks (jobs, data copy) run where started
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
		if (!app.activity.isDestroyed()) {
			app.activity.finish();
			app.close();
		}
		AppTestSupport.server().stop();
	}

	private boolean command(String[] c) throws Exception {
		switch (c[0]) {
		case "tap": app.tap(f(c[1]), f(c[2])); break;
		case "drag": app.drag(f(c[1]), f(c[2]), f(c[3]), f(c[4])); break;
		case "longpress": app.longPress(f(c[1]), f(c[2])); break;
		case "back": app.back(); break;
		case "button": app.button(-Integer.parseInt(c[1])); break;
		case "link": app.followLink(links.get(Integer.parseInt(c[1]) - 1)); break;
		case "allow": case "deny": app.answerPermission(c[0].equals("allow")); break;
		case "time":
			AppTestSupport.setTimeOfDay(Integer.parseInt(c[1].split(":")[0]), Integer.parseInt(c[1].split(":")[1]));
			app.broadcast(new Intent(Intent.ACTION_TIME_CHANGED));
			break;
		case "frames": app.frames(Integer.parseInt(c[1])); return print();
		case "screen": return print();
		case "actors":
			for (Actor a : app.visibleActors()) {
				Vector2 p = AppTestSupport.App.center(a);
				System.out.printf("  %s (%.0f,%.0f) %.0fx%.0f %s%n", a.getClass().getName().replaceAll(".*\\.", ""),
						p.x, p.y, a.getWidth(), a.getHeight(), AppTestSupport.App.text(a) == null ? "" : AppTestSupport.App.text(a));
			}
			return false;
		case "broadcast":
			if (c[1].endsWith("mounted")) { // the SD card goes in or out, then the system says so
				ShadowEnvironment.setExternalStorageState(c[1].equals("mounted") ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
			}
			app.broadcast(intent(c[1]));
			break;
		case "alarms":
			ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
			for (ScheduledAlarm a : new ArrayList<>(alarms.getScheduledAlarms())) {
				System.out.println("  alarm " + shadowOf(a.operation).getSavedIntent());
				alarms.fireAlarm(a);
			}
			app.frames(1);
			JobDriver.run();
			break;
		case "launch":
			if (!app.activity.isDestroyed()) {
				throw new IllegalStateException("the app is running");
			}
			app = AppTestSupport.launch();
			break;
		case "help": System.out.println(HELP); return false;
		default: throw new IllegalArgumentException("unknown command (help lists them)");
		}
		return true;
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
		default: return new Intent(name);
		}
	}

	/** Draws frames until the screen settles: the intro ends or waits for the user, the rest is still for 1 s. */
	private void show() throws Exception {
		String last = "";
		int still = 0;
		long end = System.currentTimeMillis() + 90_000, changed = 0;
		while (System.currentTimeMillis() < end && !app.activity.isFinishing()) {
			String now = app.screen();
			still = now.equals(last) ? still + 1 : 0;
			changed = still == 0 ? System.currentTimeMillis() : changed;
			last = now;
			boolean waiting = app.web != null || app.dialog() != null || app.permissionRequest() != null;
			if (still >= 60 && System.currentTimeMillis() - changed > 1000 && (waiting || !app.mode().equals("intro"))) {
				break;
			}
			app.frames(1);
			Thread.sleep(1);
		}
		print();
		if (app.activity.isFinishing() && !app.activity.isDestroyed()) {
			app.close();
			System.out.println("(the app closed; 'launch' starts it again, 'quit' ends)");
		}
	}

	private boolean print() throws Exception {
		System.out.println(app.screen().replaceAll("\ntoast: .*", ""));
		if (ShadowToast.shownToastCount() > toastsSeen) { // a new toast since the last screen
			System.out.println("toast: " + app.toast());
			toastsSeen = ShadowToast.shownToastCount();
		}
		links.clear();
		if (app.web != null) {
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
