package com.draratro.aclock;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IRemoteCallback;
import android.os.SystemClock;
import android.service.dreams.DreamActivity;
import android.service.dreams.DreamService;
import android.service.dreams.IDreamManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.draratro.aclock.control.EventManager;
import com.draratro.aclock.control.PreferenceManager;
import com.draratro.aclock.control.ResourceManager;
import com.draratro.aclock.stubs.server.ContentServer;
import com.draratro.aclock.ui.ButtonOn;
import com.draratro.aclock.ui.ButtonOnOff;
import com.draratro.aclock.ui.ClockDigit;
import com.draratro.aclock.ui.MainView;
import com.draratro.aclock.ui.TimeShiftClock;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import jp.zalleza.android.graphics.BitmapCacheTextProperty;
import jp.zalleza.gdx.scene2d.TextImageEx;
import jp.zalleza.gdx.scene2d.TextTexture;
import jp.zalleza.gdx.scene2d.TextureEx;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * What the tests share: one content server per test JVM (surefire forks a JVM per test class), set
 * as the app's host before ResourceManager reads it; and the app as its user meets it (App).
 */
public final class AppTestSupport {
	private static ContentServer server;

	private AppTestSupport() {
	}

	public static synchronized ContentServer server() throws Exception {
		if (server == null) {
			server = new ContentServer();
			server.start(0);
			System.setProperty("aclock.host", server.getBaseUrl());
		}
		return server;
	}

	/** Sets the local time of day (java.util.Calendar's, which the app reads) to hh:mm by the default time zone. */
	public static void setTimeOfDay(int hour, int minute) {
		int day = 24 * 60, now = (int) (System.currentTimeMillis() / 60_000 % day);
		int offset = Math.floorMod(hour * 60 + minute - now + day / 2, day) - day / 2;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:%02d", offset / 60, Math.abs(offset % 60))));
	}

	/** Starts MainActivity (as a tap on the launcher icon) and its libGDX game; the device "plays" any BGM file. */
	public static App launch() throws Exception {
		server();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
		return new App(Robolectric.buildActivity(MainActivity.class).setup());
	}

	/** The system starts ClockDaydream as the screen saver: it attaches the dream, whose window is a DreamActivity. */
	public static ServiceController<ClockDaydream> startDream() {
		ServiceController<ClockDaydream> sc = Robolectric.buildService(ClockDaydream.class).create();
		Intent[] started = new Intent[1];
		ReflectionHelpers.setField(DreamService.class, sc.get(), "mDreamManager", Proxy.newProxyInstance(
				IDreamManager.class.getClassLoader(), new Class<?>[] { IDreamManager.class },
				(p, m, a) -> m.getName().equals("startDreamActivity") ? started[0] = (Intent) a[0] : null));
		ReflectionHelpers.callInstanceMethod(DreamService.class, sc.get(), "attach",
				ClassParameter.from(IBinder.class, new Binder()), ClassParameter.from(boolean.class, false),
				ClassParameter.from(boolean.class, false),
				ClassParameter.from(IRemoteCallback.class, new IRemoteCallback.Stub() {
					public void sendResult(Bundle b) { }
				}));
		Robolectric.buildActivity(DreamActivity.class, started[0]).setup();
		shadowOf(getMainLooper()).idle();
		return sc;
	}

	/** A push message as Firebase hands it to the service (its intent's extras): a notification message, its body and image. */
	public static RemoteMessage pushMessage(String body, String imageUrl) {
		Bundle b = new Bundle();
		b.putString("from", "1234567890");
		b.putString("google.message_id", "0:" + SystemClock.uptimeMillis());
		b.putString("gcm.n.e", "1");
		b.putString("gcm.n.title", "News");
		b.putString("gcm.n.body", body);
		b.putString("gcm.n.image", imageUrl);
		return new RemoteMessage(b);
	}

	/**
	 * A fresh install taken to the main clock screen as a user does: terms agreed on the web page, Wi-Fi dialog
	 * "OK", internal storage, wallpaper on or later, then the intro and the first download from the server.
	 */
	public static App mainScreen(boolean wallpaperOn) throws Exception {
		App app = launch();
		app.answerTerms(true);
		app.button(AlertDialog.BUTTON_POSITIVE); // Wi-Fi recommended: OK
		app.button(AlertDialog.BUTTON_POSITIVE); // storage: internal
		app.button(wallpaperOn ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
		if (!app.until(() -> app.mode().equals("main"), 60)) {
			throw new AssertionError("no main screen:\n" + app.screen());
		}
		return app.frames(30); // the main screen fading in, the intro's clock still on it
	}

	/** The app on the device: its activity, lifecycle controller, the libGDX host and what the user does. */
	public static final class App {
		public final ActivityController<MainActivity> controller;
		public final MainActivity activity;
		public final GdxHost host;
		/** The web page (WebViewActivity) open over the app, if any. */
		public ActivityController<WebViewActivity> web;

		App(ActivityController<MainActivity> controller) {
			this.controller = controller;
			activity = controller.get();
			host = new GdxHost(activity);
			frames(2);
		}

		public App frames(int n) {
			host.frames(n);
			openWebPage();
			return this;
		}

		/** Draws frames (letting the app's worker threads run) until cond holds or seconds pass; returns cond. */
		public boolean until(BooleanSupplier cond, int seconds) throws InterruptedException {
			long end = System.currentTimeMillis() + seconds * 1000L;
			while (!cond.getAsBoolean()) {
				if (System.currentTimeMillis() > end || activity.isFinishing()) {
					return cond.getAsBoolean();
				}
				frames(1);
				Thread.sleep(1);
			}
			return true;
		}

		/** The web page MainActivity asked for is opened over it (MainActivity pauses, as it does on a device). */
		private void openWebPage() {
			IntentForResult started = web == null ? shadowOf(activity).peekNextStartedActivityForResult() : null;
			if (started != null && started.intent.getComponent() != null
					&& started.intent.getComponent().getClassName().equals(WebViewActivity.class.getName())) {
				shadowOf(activity).getNextStartedActivityForResult();
				pause();
				web = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup();
			}
		}

		/** The page's link is followed (as the user taps it on the page); a link the app catches closes the page. */
		public void followLink(String url) throws Exception {
			WebView view = (WebView) ((ViewGroup) web.get().findViewById(android.R.id.content)).getChildAt(0);
			if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url)) {
				view.loadUrl(url);
			}
			closeWebPageIfDone();
		}

		/** Back on the page closes it (RESULT_CANCELED), back on the app goes to the app. */
		public void back() throws Exception {
			if (web != null) {
				web.get().onBackPressed();
				closeWebPageIfDone();
			} else if (dialog() != null) {
				dialog().onBackPressed();
			} else {
				View view = host.graphics.getView();
				view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
			idle();
		}

		/** Terms page: agree follows its agree link; not agreeing leaves the page with back. */
		public void answerTerms(boolean agree) throws Exception {
			if (web == null) {
				throw new AssertionError("no terms page:\n" + screen());
			}
			if (agree) {
				followLink("sony_a_clock://term_of_use_agree");
			} else {
				back();
			}
		}

		private void closeWebPageIfDone() throws Exception {
			if (web.get().isFinishing()) {
				Activity page = web.get();
				web.pause().stop().destroy();
				web = null;
				shadowOf(activity).receiveResult(page.getIntent(), shadowOf(page).getResultCode(),
						shadowOf(page).getResultIntent());
				resume();
			}
		}

		/** The app goes to the background (the GL side pauses as AndroidGraphics waits for it). */
		public void pause() {
			try {
				host.lifecycle(controller::pause);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}

		/** The app comes back to the foreground. */
		public void resume() {
			controller.resume();
			frames(2);
		}

		/** Android ends the activity after it finished itself: pause, stop, destroy (GL side included). */
		public void close() throws InterruptedException {
			host.lifecycle(() -> controller.pause().stop().destroy());
		}

		/** The open (showing) alert dialog, or null. */
		public AlertDialog dialog() {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() ? d : null;
		}

		/** Taps a button of the open dialog: AlertDialog.BUTTON_POSITIVE (-1), BUTTON_NEGATIVE (-2), BUTTON_NEUTRAL (-3). */
		public void button(int which) {
			AlertDialog d = dialog();
			if (d == null) {
				throw new AssertionError("no dialog:\n" + screen());
			}
			d.getButton(which).performClick();
			idle();
		}

		/** The runtime permission request the app is waiting on (the system's permission dialog), or null. */
		public PermissionsRequest permissionRequest() {
			PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
			return r == answered ? null : r;
		}

		private PermissionsRequest answered;

		/** The user answers the permission dialog: Allow grants the permissions, then the app gets the result. */
		public void answerPermission(boolean allow) {
			PermissionsRequest r = permissionRequest();
			if (r == null) {
				throw new AssertionError("no permission request is open");
			}
			answered = r;
			int[] results = new int[r.requestedPermissions.length];
			if (allow) {
				shadowOf(activity.getApplication()).grantPermissions(r.requestedPermissions);
			} else {
				Arrays.fill(results, PackageManager.PERMISSION_DENIED);
			}
			activity.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
			idle();
		}

		public String toast() {
			return ShadowToast.getTextOfLatestToast();
		}

		/** Sends a system broadcast (e.g. Intent.ACTION_TIME_TICK) and lets the app handle it. */
		public void broadcast(Intent intent) {
			activity.sendBroadcast(intent);
			idle();
		}

		private void idle() {
			shadowOf(getMainLooper()).idle();
			frames(1);
		}

		/**
		 * EventManager's mode as a word: first launch (terms and setup dialogs), intro, main, time shift, menu, list,
		 * detail; "intro" until this stage's main screen is built (a later launch in the same process starts with
		 * the last activity's mode).
		 */
		public String mode() {
			int m = EventManager.getInstance().getMode();
			ResourceManager rs = ResourceManager.getInstance();
			PreferenceManager pm = PreferenceManager.getInstance();
			boolean built = rs.getHeader() != null && rs.getHeader().getStage() == rs.getStage();
			return pm.isFirstBoot() || !pm.isTermAgree() ? "first launch" : !built || m == EventManager.MODE_INTRO ? "intro"
					: m == EventManager.MODE_MENU ? "menu" : m == EventManager.MODE_LIST ? "list"
					: m == EventManager.MODE_DETAIL ? "detail"
					: rs.getTimeShiftUI() != null && rs.getTimeShiftUI().isVisible() ? "time shift" : "main";
		}

		/** The actors a user sees on the libGDX screen, in drawing order (visible and not transparent, up the tree). */
		public List<Actor> visibleActors() {
			return visibleActors(ResourceManager.getInstance().getStage());
		}

		/** The actors a user sees on a stage (the app's or a dream's), in drawing order. */
		public static List<Actor> visibleActors(Stage stage) {
			List<Actor> out = new ArrayList<>();
			if (stage != null) {
				addVisible(stage.getRoot(), out);
			}
			return out;
		}

		private static void addVisible(Actor a, List<Actor> out) {
			if (!a.isVisible() || a.getColor().a <= 0) {
				return;
			}
			out.add(a);
			if (a instanceof Group) {
				for (Actor child : ((Group) a).getChildren()) {
					addVisible(child, out);
				}
			}
		}

		/** The text an actor shows (text images, text textures, a clock's digits), or null. */
		public static String text(Actor a) {
			if (a instanceof TextImageEx) {
				return ((TextImageEx) a).getText();
			}
			if (a instanceof TimeShiftClock) {
				StringBuilder clock = new StringBuilder();
				for (Actor digit : ((Group) a).getChildren()) {
					clock.append(digit.isVisible() && text(digit) != null ? text(digit) : "");
				}
				return clock.toString();
			}
			if (a instanceof Image && ((Image) a).getDrawable() instanceof TextureRegionDrawable) {
				Texture t = ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion().getTexture();
				int digit = t instanceof TextureEx ? ClockDigit.digitMap.indexOfValue((TextureEx) t) : -1;
				if (a instanceof ClockDigit && digit >= 0) {
					return String.valueOf(ClockDigit.digitMap.keyAt(digit));
				}
				if (t instanceof TextTexture) {
					BitmapCacheTextProperty p = ReflectionHelpers.getField(t, "prop");
					return p == null ? null : p.getText();
				}
			}
			return null;
		}

		/** Whether an actor's centre lies on the screen. */
		public static boolean onScreen(Actor a) {
			Vector2 c = center(a);
			return c.x >= 0 && c.y >= 0 && c.x <= Gdx.graphics.getWidth() && c.y <= Gdx.graphics.getHeight();
		}

		/** The visible texts on the screen, in drawing order (a clock's digits as one text). */
		public List<String> texts() {
			List<String> out = new ArrayList<>();
			for (Actor a : textActors(ResourceManager.getInstance().getStage())) {
				out.add(text(a));
			}
			return out;
		}

		/** The text actors one sees, in drawing order: hidesAllBefore drops those under the full-screen photo. */
		private static List<Actor> textActors(Stage stage) {
			List<Actor> out = new ArrayList<>();
			for (Actor a : visibleActors(stage)) {
				if (hidesAllBefore(a)) {
					out.clear();
				}
				String t = text(a);
				if (t != null && !t.isEmpty() && onScreen(a) && !(a.getParent() instanceof TimeShiftClock)) {
					out.add(a);
				}
			}
			return out;
		}

		/** The main view's photo (opaque) hides what was drawn before it once it fills the screen: the list after a pick. */
		private static boolean hidesAllBefore(Actor a) {
			if (!(a instanceof Image && a.getParent() instanceof MainView)) {
				return false;
			}
			for (Actor up = a; up != null; up = up.getParent()) {
				if (up.getColor().a < 1) {
					return false;
				}
			}
			Vector2 low = a.getStage().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(0, 0)));
			Vector2 high = a.getStage().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth(), a.getHeight())));
			return Math.min(low.x, high.x) <= 0 && Math.min(low.y, high.y) <= 0
					&& Math.max(low.x, high.x) >= Gdx.graphics.getWidth() && Math.max(low.y, high.y) >= Gdx.graphics.getHeight();
		}

		/** A stage's visible texts with their screen positions, and its on/off switches (* checked). */
		public static String screenTexts(Stage stage) {
			StringBuilder s = new StringBuilder("texts at (x,y):");
			for (Actor a : textActors(stage)) {
				s.append(String.format(" %s (%.0f,%.0f) |", text(a).replace('\n', ' '), center(a).x, center(a).y));
			}
			String switches = "";
			for (Actor a : visibleActors(stage)) {
				switches = hidesAllBefore(a) ? "" : switches;
				if (a instanceof ButtonOnOff && onScreen(a)) {
					switches += String.format(" %s%s (%.0f,%.0f)", a instanceof ButtonOn ? "ON" : "OFF",
							((ButtonOnOff) a).isChecked() ? "*" : "", center(a).x, center(a).y);
				}
			}
			return switches.isEmpty() ? s.toString() : s + "\nswitches (* checked):" + switches;
		}

		/** The first visible actor showing text containing s, or null. */
		public Actor find(String s) {
			for (Actor a : textActors(ResourceManager.getInstance().getStage())) {
				if (text(a).contains(s)) {
					return a;
				}
			}
			return null;
		}

		/** An actor's centre in screen pixels (x right, y down, as touches come). */
		public static Vector2 center(Actor a) {
			Vector2 v = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
			return a.getStage().stageToScreenCoordinates(v);
		}

		public void tap(Actor a) {
			tap(center(a));
		}

		public void tap(Vector2 p) {
			tap(p.x, p.y);
		}

		/** Touches at screen pixels (x right, y down): down, a frame, up, a frame. */
		public void tap(float x, float y) {
			touch(MotionEvent.ACTION_DOWN, x, y);
			touch(MotionEvent.ACTION_UP, x, y);
		}

		/** Drags in 10 moves, one frame (16 ms) apart, so the app sees the speed of a steady finger. */
		public void drag(float x1, float y1, float x2, float y2) {
			hold(x1, y1, x2, y2);
			touch(MotionEvent.ACTION_UP, x2, y2);
		}

		/** A drag whose finger stays down at (x2, y2). */
		public void hold(float x1, float y1, float x2, float y2) {
			touch(MotionEvent.ACTION_DOWN, x1, y1);
			for (int i = 1; i <= 10; i++) {
				touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
			}
		}

		/** Holds a finger still for 1.5 s (libGDX's long-press timer thread waits in real time). */
		public void longPress(float x, float y) throws InterruptedException {
			touch(MotionEvent.ACTION_DOWN, x, y);
			long end = System.currentTimeMillis() + 1500;
			while (System.currentTimeMillis() < end) {
				frames(1);
				Thread.sleep(15);
			}
			touch(MotionEvent.ACTION_UP, x, y);
		}

		private long downTime;

		/** A finger step, 16 ms of real time after the last (momentum and long press run on the real clock), then a frame. */
		public void touch(int action, float x, float y) {
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			long now = SystemClock.uptimeMillis();
			downTime = action == MotionEvent.ACTION_DOWN ? now : downTime;
			MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
			host.graphics.getView().dispatchTouchEvent(e);
			e.recycle();
			frames(1);
		}

		/** The screen as text: mode, photo, visible texts, the open dialog or web page, the latest toast, finishing. */
		public String screen() {
			StringBuilder s = new StringBuilder();
			ResourceManager rs = ResourceManager.getInstance();
			s.append("mode: ").append(mode());
			if (rs.getCurrentHeritagePhoto() != null) {
				s.append("   photo: ").append(rs.getCurrentHeritagePhoto().getId());
			}
			if (mode().equals("time shift") && rs.getTimeShiftUI().getCurrentPhoto() != null) {
				s.append("   time shift shows: ").append(rs.getTimeShiftUI().getCurrentPhoto().getId());
			}
			s.append("\n").append(screenTexts(rs.getStage()));
			if (web != null) {
				s.append("\nweb page: ").append(web.get().getIntent().getStringExtra("uri"));
			}
			AlertDialog d = dialog();
			if (d != null) {
				s.append("\ndialog: ").append(shadowOf(d).getTitle()).append(" / ").append(shadowOf(d).getMessage());
				s.append("\n  buttons:");
				for (int which = -1; which >= -3; which--) {
					if (d.getButton(which) != null && d.getButton(which).getVisibility() == View.VISIBLE) {
						s.append("  ").append(-which).append("=").append(d.getButton(which).getText());
					}
				}
			}
			if (permissionRequest() != null) {
				s.append("\npermission request ").append(permissionRequest().requestCode).append(": ")
						.append(String.join(", ", permissionRequest().requestedPermissions)).append(" (allow / deny)");
			}
			if (toast() != null) {
				s.append("\ntoast: ").append(toast());
			}
			if (activity.isFinishing()) {
				s.append("\nthe app is finishing (closed)");
			}
			return s.toString();
		}
	}
}
