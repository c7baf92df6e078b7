/*
 * Drives a slide-in menu from touch input: pan drags it horizontally, fling finishes the slide
 * open or closed, the back key and menuIn start a tween toward closed or open, and taps on menu
 * rows either toggle the wallpaper or music setting or launch an action through EventManager. The
 * position is kept twice, as a clamped pixel total in menuMoveTotal and as an eased 0..1 fraction
 * in movePercent. Dragging and setTweenMisc1 both end in setMenuTweenPercent, which places the
 * menu and sets the background opacity. menuTweenCallback, passed to each tweenStarter call, then
 * calls menuHided or menuShown to fix both fields at closed or fully open.
 */
package com.draratro.aclock.control;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.equations.Cubic;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.draratro.aclock.AlphaClockApplicationClass;
import com.draratro.aclock.R;
import com.draratro.aclock.ui.Menu;
import com.draratro.aclock.ui.MenuRowWithRadioButton;

import jp.zalleza.gdx.control.InputDispatcher;

public class MenuInputDispatcher extends InputDispatcher{

	public static final String LOG = MenuInputDispatcher.class.getSimpleName();

	public static final TweenEquation MOVE_COMPUTE_EASE = Cubic.OUT;
	public static final TweenEquation MENU_TWEEN_EASE = MOVE_COMPUTE_EASE;

	public static final float MENU_TWEEN_DURATION = 0.6f;

	/**
	 * Dragged distance in pixels, clamped to 0..screen width; menuTweenCallback treats 1 pixel or
	 * less as closed.
	 */
	private float menuMoveTotal = 0;
	/**
	 * Eased fraction of menuMoveTotal, passed to Menu.moveX and returned by getMisc1.
	 */
	private float movePercent = 0;

	//私有变量
	private Tracker mTracker;

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		// Only the horizontal delta moves the menu; deltaY is ignored here but still passed to the
		// parent.
		menuMove(deltaX);
		return super.pan(x, y, deltaX, deltaY);
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		ResourceManager rs = ResourceManager.getInstance();
		//入力座標はGDX座標系に変換
		float screenHeight = rs.getScreenHeight();
		Menu menu = ResourceManager.getInstance().getMenu();
		EventManager em = EventManager.getInstance();
		MenuRowWithRadioButton switchWallpaper = menu.getSwitchWallpaper();
		MenuRowWithRadioButton switchMusic = menu.getSwitchMusic();
		PreferenceManager pm = PreferenceManager.getInstance();
		// Gesture y grows downward, so flipping by screen height gives the upward GDX y, and
		// subtracting menu.getY() makes it relative to the menu, e.g. height 1920, tap at 400,
		// menu at 100 gives 1420.
		y = screenHeight - y - menu.getY();

		// The else-if chain lets one tap act on at most one row, checked in this order. A switch
		// acts only when the tapped side differs from the stored preference, so tapping ON while
		// already on sends nothing and fires no event.
		if( switchWallpaper.hit(x, y)) {
			if (switchWallpaper.buttonOnHit(x, y)) {
				if (!pm.isWallpaperChange()) {
					// Each real toggle fetches the default tracker again, then sends a "menu"
					// screen view followed by a UX event naming the switch and its new state.
					mTracker = AlphaClockApplicationClass.getDefaultTracker();
					mTracker.setScreenName("menu");
					mTracker.send(new HitBuilders.ScreenViewBuilder().build());
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("UX")
							.setAction("switch wallpaper ON")
							.setLabel("")
							.build());
					em.setWallpaperChange(true);
				}
			} else if (switchWallpaper.buttonOffHit(x, y)) {
				if (pm.isWallpaperChange()) {
					mTracker = AlphaClockApplicationClass.getDefaultTracker();
					mTracker.setScreenName("menu");
					mTracker.send(new HitBuilders.ScreenViewBuilder().build());
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("UX")
							.setAction("switch wallpaper OFF")
							.setLabel("")
							.build());
					em.setWallpaperChange(false);
				}
			}
		}
		else if (switchMusic.hit(x, y)) {
			if (switchMusic.buttonOnHit(x, y)) {
				if (!pm.isPlayMusicOnApp()) {
					mTracker = AlphaClockApplicationClass.getDefaultTracker();
					mTracker.setScreenName("menu");
					mTracker.send(new HitBuilders.ScreenViewBuilder().build());
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("UX")
							.setAction("switch music ON")
							.setLabel("")
							.build());
					em.setMusicChange(true);
				}
			} else if (switchMusic.buttonOffHit(x, y)) {
				if (pm.isPlayMusicOnApp()) {
					mTracker = AlphaClockApplicationClass.getDefaultTracker();
					mTracker.setScreenName("menu");
					mTracker.send(new HitBuilders.ScreenViewBuilder().build());
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("UX")
							.setAction("switch music OFF")
							.setLabel("")
							.build());
					em.setMusicChange(false);
				}
			}
		}
		else if (menu.getChangeDirectory().hit(x, y)) {
			menu.getChangeDirectory().tapBright();
			em.storageSettingTap();
		}
		else if (menu.getTerm_of_use().hit(x, y)) {
			menu.getTerm_of_use().tapBright();
			em.startWebViewTermOfUse(true);
		}
		else if (menu.getAbout_a().hit(x, y)) {
			menu.getAbout_a().tapBright();
			em.startWebViewAbout();
		}
		else if (menu.getFaq().hit(x, y)) {
			menu.getFaq().tapBright();
			em.startWebViewFaq();
		}
		else if (menu.getShareThisApp().hit(x, y)) {
			menu.getShareThisApp().tapBright();
			// The shared text is the app name, a space, then the app page URL.
			em.startShareIntent(rs.rString(R.string.app_name)+" "+ResourceManager.URL_THIS_APP_PAGE);
		}
		// The parent receives the tap whether or not a row was hit.
		return super.tap(x, y, count, button);
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		// Only the horizontal velocity is used, to pick which way the menu finishes.
		menuMoveUp(velocityX);
		return super.fling(velocityX, velocityY, button);
	}

	@Override
	public boolean backKeyUp() {
		//メニューを閉じる
		tweenStarter(
			100,
			MENU_TWEEN_DURATION,
			0.0f,
			MENU_TWEEN_EASE,
			menuTweenCallback,
			0f, 0, 0f
		);
		// The back key is always reported as consumed.
		return true;
	}

	/**
	 * Clamps the running total to 0..screen width, then eases the fraction with Cubic.OUT: on a
	 * 1080-pixel screen, total 500 plus delta 40 gives 540, fraction 0.5, eased (0.5-1)^3+1 =
	 * 0.875; a delta pushing past 1080 pins it at 1080 and 1.0.
	 */
	public void menuMove(float deltaX) {
		float mt = 0;
		float screenWidth = Gdx.graphics.getWidth();
		if (menuMoveTotal + deltaX > screenWidth) {
			mt = screenWidth;
		}
		else if (menuMoveTotal + deltaX < 0) {
			mt = 0;
		}
		else {
			mt = menuMoveTotal + deltaX;
		}

		menuMoveTotal = mt;
		//tweenをセットする
		movePercent = MOVE_COMPUTE_EASE.compute(menuMoveTotal/screenWidth);//0-1
		setMenuTweenPercent(movePercent);
	}

	public void menuMoveUp(float velocityX) {
		float screenWidth = Gdx.graphics.getWidth();
		// A fling when already fully closed or open just reconfirms that state and starts no
		// tween.
		if (menuMoveTotal <= 0f) {
			//すでに終了している。
			menuHided();
			return;
		}
		else if (menuMoveTotal >= screenWidth) {
			//すでに終了している。
			menuShown();
			return;
		}
		float percent = 0f;
		// Any non-positive velocity, including 0, targets closed; only a positive one targets
		// open.
		if (velocityX > 0) {
			percent = 1.0f;
		}
		InputManager.getInstance().setTouchable(false);
		tweenStarter(
			100,
			MENU_TWEEN_DURATION,
			percent,
			MENU_TWEEN_EASE,
			menuTweenCallback,
			0f, 0, 0f
		);
	}

	/**
	 * Makes the menu visible on every call, even at fraction 0. The position comes from the
	 * movePercent field and the opacity from the argument; both callers set the field to that same
	 * value first.
	 */
	private void setMenuTweenPercent(float percent) {
		ResourceManager rs = ResourceManager.getInstance();
		Menu menu = rs.getMenu();
		menu.setVisible(true);
		menu.moveX(movePercent);
		rs.getMainView().setMenuBGOpacity(percent);
	}

	/**
	 * Tells EventManager the menu closed and zeroes both fields, so the next drag starts again
	 * from 0.
	 */
	public void menuHided() {
		EventManager.getInstance().menuHided();
		movePercent = 0;
		menuMoveTotal = 0;
	}

	/**
	 * Records a fully open menu with fraction 1 and the full screen width, so a later leftward pan
	 * counts down from that edge.
	 */
	public void menuShown() {
		EventManager.getInstance().menuShown();
		movePercent = 1;
		menuMoveTotal = Gdx.graphics.getWidth();
	}

	public void menuIn() {
		//メニューを開く
		tweenStarter(
			100,
			MENU_TWEEN_DURATION,
			1.0f,
			MENU_TWEEN_EASE,
			menuTweenCallback,
			0f, 0, 0f
		);
	}

	private TweenCallback menuTweenCallback = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			// The final state is taken from menuMoveTotal, not from the tween target: e.g. 540 on
			// a 1080 screen leads to menuShown.
			if (menuMoveTotal <= 1) {
				menuHided();
			}
			else {
				menuShown();
			}
		}
	};

	@Override
	public float getMisc1() {
		return movePercent;
	}

	@Override
	public void setTweenMisc1(float val) {
		// Rebuilds the pixel total from the fraction so a pan after a tween continues from the
		// same spot; unlike menuMove, val is stored without easing.
		menuMoveTotal = Gdx.graphics.getWidth() * val;
		movePercent = val;
		setMenuTweenPercent(val);
	}
}
