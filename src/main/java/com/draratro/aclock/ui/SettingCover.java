/*
 * Full-screen overlay that shows a spinning circle with a setting message, then a completion
 * message, before fading away. startCircleFadeIn runs first: it fades in the background and the
 * circle, grows the circle from zero and, once the circle is in, fades in the setting text.
 * endCircleFadeOut then waits one second, fades the text out and shrinks and fades the circle. It
 * then chains the completion message in and out, together with the background. Each callback
 * passed in fires at the end of its chain, and the cover registers itself with ResourceManager and
 * recenters its children on resize.
 */
package com.draratro.aclock.ui;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.draratro.aclock.control.ResourceManager;

import jp.zalleza.android.graphics.Align;
import jp.zalleza.android.graphics.Valign;
import jp.zalleza.gdx.assets.TextImageExLoader;
import jp.zalleza.gdx.scene2d.GroupEx;
import jp.zalleza.gdx.scene2d.ImageEx;
import jp.zalleza.gdx.scene2d.TextImageEx;
import jp.zalleza.gdx.scene2d.TextureEx;

/**
 * 設定中・設定完了を表示するカバー
 *
 */
public class SettingCover extends GroupEx {
	public static final String SETTING_MESSAGE = "SettingCover_setting-message";
	public static final String COMPLETE_MESSAGE = "SettingCover_complete-message";

	private static final float TEXT_BASE_SIZE = 32.0f;

	private static final float CIRCLE_FADE_DURATION = 0.7f;
	private static final float SETTING_FADE_DURATION = 0.3f;
	private static final float SETUPCOMPLETE_FADE_DELAY = 0.5f;
	private static final float SETUPCOMPLETE_FADE_DURATION = 0.3f;

	private static final TweenEquation CIRCLE_EASE = TweenEquations.easeOutSine;
	private static final TweenEquation SETTING_EASE = TweenEquations.easeInSine;
	private static final TweenEquation SETUP_COMPLETE_EASE = TweenEquations.easeInSine;

	/**
	 * Delay applied before endCircleFadeOut starts its tweens, so the setting state stays on
	 * screen at least this long after the call.
	 */
	public static final float END_CIRCLE_DELAY = 1.0f;

	private static final float FONT_SIZE = 41.6f;
	private static final float LETTER_SPACE = -1.0f;
	private static final float LINEHEIGHT = 49.920002f;

	private static final float MAX_WIDTH = 580.0f;
	private static final float MAX_HEIGHT = 54.079994f;

	private ImageEx bg;
	private ImageEx circle;
	private TextImageEx setting;
	private TextImageEx setupComplete;

	/**
	 * テキストのTextImageExのパラメータを返す
	 */
	static public TextImageExLoader.TextImageExParameter getMessageParameter(String text) {
		// Tablets use the short-side scale here and in the constructor, so the message text and
		// the circle share one factor; on a phone with x scale 2 the font becomes 83.2 and the box
		// 1160 by about 108.2.
		ResourceManager rm = ResourceManager.getInstance();
		float scale = 1.0f;
		if (rm.isTablet()) {
			scale = ResourceManager.getTabletSmallShortSideScale();
		}
		else {
			scale = ResourceManager.getXScale();
		}
		return new TextImageExLoader.TextImageExParameter(
			-1,
			FONT_SIZE * scale,
			LETTER_SPACE * scale,
			LINEHEIGHT * scale,
			ResourceManager.getInstance().getTypefaceSSTUltraLight(),
			MAX_WIDTH * scale,
			MAX_HEIGHT * scale,
			true,
			Align.CENTER,
			Valign.MIDDLE,
			text
			);
	}

	public SettingCover() {
		ResourceManager rm = ResourceManager.getInstance();
		float scale = 1.0f;
		if (rm.isTablet()) {
			scale = ResourceManager.getTabletSmallShortSideScale();
		} else {
			scale = ResourceManager.getXScale();
		}

		AssetManager am = rm.getAssetManager();

		{
			TextureEx tex = am.get("image/bg_menu.png", TextureEx.class);
			// Repeat wrap makes texture coordinates past the image edge tile the image instead of
			// clamping, since bg is stretched to the whole screen.
			tex.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
			bg = new ImageEx(tex);
			bg.setWidth(rm.getScreenWidth());
			bg.setHeight(rm.getScreenHeight());
			bg.layout();
			// Every layer starts fully transparent, so nothing shows until startCircleFadeIn runs.
			bg.setOpacity(0.0f);
			addActor(bg);
		}
		{
			TextureEx tex = am.get("image/setting_circle.png", TextureEx.class);
			circle = new ImageEx(tex);
			circle.setTextureBaseScale(scale);
			// Origin at the center so the rotation and scale tweens pivot around the circle's
			// middle rather than its corner.
			circle.setOriginCenter();
			// Centers on screen; e.g. a screen height of 1920 and a circle height of 400 give y =
			// 760.
			circle.setY((rm.getScreenHeight() - circle.getHeight()) / 2.0f);
			circle.setX((rm.getScreenWidth() - circle.getWidth()) / 2.0f);
			circle.layout();
			circle.setOpacity(0.0f);
			addActor(circle);
		}
		{
			// Fetched under SETTING_MESSAGE, so the asset manager must already hold a loaded
			// TextImageEx for that key before construction.
			setting = am.get(SETTING_MESSAGE, TextImageEx.class);
			setting.setOriginCenter();
			setting.setY((rm.getScreenHeight() - setting.getHeight()) / 2.0f);
			setting.setX((rm.getScreenWidth() - setting.getWidth()) / 2.0f);
			// Hidden as well as transparent; the circle fade-in callback makes it visible again
			// before fading it in.
			setting.setVisible(false);
			setting.setOpacity(0.0f);
			addActor(setting);
		}
		{
			setupComplete = am.get(COMPLETE_MESSAGE, TextImageEx.class);
			setupComplete.setOriginCenter();
			setupComplete.setY((rm.getScreenHeight() - setupComplete.getHeight()) / 2.0f);
			setupComplete.setX((rm.getScreenWidth() - setupComplete.getWidth()) / 2.0f);
			setupComplete.setOpacity(0.0f);
			addActor(setupComplete);
		}
		// Registration with ResourceManager means resized is called whenever the screen size
		// changes.
		rm.setSettingCover(this);

		rm.addResizeListener(this);
	}

	@Override
	public void resized(float screenWidth, float screenHeight, boolean isVertical) {
		// Only bg's size and each child's centered position follow the new screen; the other
		// children keep the sizes they were built with.
		bg.setWidth(screenWidth);
		bg.setHeight(screenHeight);
		bg.layout();
		circle.setY((screenHeight - circle.getHeight()) / 2.0f);
		circle.setX((screenWidth - circle.getWidth()) / 2.0f);
		setting.setY((screenHeight - setting.getHeight()) / 2.0f);
		setting.setX((screenWidth - setting.getWidth()) / 2.0f);
		setupComplete.setY((screenHeight - setupComplete.getHeight()) / 2.0f);
		setupComplete.setX((screenWidth - setupComplete.getWidth()) / 2.0f);
	}

	private Tween rotageTween = null;

	public void startRotate() {
		// Stops any rotation left running from an earlier show before restarting from 360 degrees,
		// so each show begins at the same angle.
		circle.stopRepeatRotate();
		circle.setRotation(360);
		circle.startRepeatRotate(2.0f, 0.0f, 0.0f);
	}

	public void startCircleFadeIn(final TweenCallback cb) {
		// Menu buttons stay blocked from here until endCircleFadeOut returns; they are released
		// when that call ends, not when its tweens finish.
		ResourceManager.getInstance().setMenuButtonsTouchDisabled(true);

		startRotate();

		//フェードイン後settingを表示するためのコールバック
		TweenCallback circleFadeInCallback = circleFadeInEndCallbackBuilder(cb);

		// Only the circle's fade carries the callback that drives the next step; bg fades in
		// parallel with no callback.
		circle.startFadeIn(CIRCLE_FADE_DURATION, circleFadeInCallback, CIRCLE_EASE, 0.0f);
		bg.startFadeIn(CIRCLE_FADE_DURATION, null, CIRCLE_EASE, 0.0f);

		circle.layout();
		// Scale is reset to zero before the scale tween starts, so the circle grows from 0 to 1
		// over the same 0.7 seconds as its fade.
		circle.setScale(0);
		circle.startScaleTween(
				CIRCLE_FADE_DURATION,
				1.0f,
				CIRCLE_EASE,
				null,
				0.0f);
	}

	public void endCircleFadeOut(final TweenCallback cb) {
		TweenCallback circleFadeOutCallback = circleFadeOutEndCallbackBuilder(cb);

		//settingテキストのフェードアウト
		setting.startFadeOut(SETTING_FADE_DURATION, null, SETTING_EASE, END_CIRCLE_DELAY);

		circle.startFadeOut(CIRCLE_FADE_DURATION, circleFadeOutCallback, CIRCLE_EASE, END_CIRCLE_DELAY);
		//サイズを小さくする
		circle.startScaleTween(
				CIRCLE_FADE_DURATION,
				0,
				CIRCLE_EASE,
				new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						// Rotation stops only once the shrink finishes, so the circle keeps
						// turning while it fades.
						circle.stopRepeatRotate();
					}
				},
				END_CIRCLE_DELAY);

		ResourceManager.getInstance().setMenuButtonsTouchDisabled(false);
	}

	private TweenCallback circleFadeInEndCallbackBuilder(final TweenCallback cb) {
		final TweenCallback settingFadeEndCallback = cb;
		return new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				//settingテキストのフェードイン
				setting.setOpacity(0.0f);
				// Opacity is reset to zero before the text is made visible so the fade always
				// starts from transparent; the caller's callback runs once the text has fully
				// faded in.
				setting.setVisible(true);
				setting.startFadeIn(SETTING_FADE_DURATION, settingFadeEndCallback, SETTING_EASE, 0.0f);
			}
		};
	}
	private TweenCallback circleFadeOutEndCallbackBuilder(final TweenCallback cb) {
		final TweenCallback finalCallback = cb;
		return new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				// Runs after the circle's 0.7 second fade-out and shows the completion message
				// starting from transparent.
				setupComplete.setOpacity(0.0f);
				setupComplete.setVisible(true);
				setupComplete.startFadeIn(
						SETTING_FADE_DURATION,
						new TweenCallback() {
							@Override
							public void onEvent(int type, BaseTween<?> source) {
								// After the message is fully in, it waits SETUPCOMPLETE_FADE_DELAY
								// and fades out alongside bg; finalCallback fires when the message
								// fade ends, about 1.0 + 0.7 + 0.3 + 0.5 + 0.3 = 2.8 tween time
								// units after endCircleFadeOut was called.
								setupComplete.startFadeOut(
										SETTING_FADE_DURATION,
										finalCallback,
										SETTING_EASE,
										SETUPCOMPLETE_FADE_DELAY);
								bg.startFadeOut(SETTING_FADE_DURATION, null, SETTING_EASE, SETUPCOMPLETE_FADE_DELAY);
							}
						},
						SETTING_EASE,
						0.0f);
			}
		};
	}
}
