/*
 * Builds the start-up intro: two logo images, a loading progress bar and a "downloading" caption,
 * all sized by one device scale and centred on screen, then plays them as a tween-callback chain.
 * The first logo fades in and out, then alphaLogo fades in and sets isLogoFlowEnd. Separately, the
 * bar is widened by expandBarWidth until it reaches full width, which sets isLoadingEnd.
 * introEndCheck waits for both flags, then slides and fades the bar away. That is followed by the
 * alphaLogo fade-out and a TimeShiftClock fade-in that hands over to the main view.
 */
package com.draratro.aclock.ui;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Sine;

import com.badlogic.gdx.Gdx;
import com.draratro.aclock.R;
import com.draratro.aclock.control.EventManager;
import com.draratro.aclock.control.ResourceManager;

import java.util.Calendar;

import jp.zalleza.android.graphics.Align;
import jp.zalleza.android.graphics.Valign;
import jp.zalleza.gdx.scene2d.GroupEx;
import jp.zalleza.gdx.scene2d.ImageEx;
import jp.zalleza.gdx.scene2d.TextImageEx;

/**
 * イントロ表示物を集めたグループ
 *
 */
public class Intro extends GroupEx {

	/*** シーケンス生存管理 */
	private boolean isLoadingEnd = false;
	/**
	 * Together with isLoadingEnd this joins the two parallel chains; whichever chain finishes last
	 * is the one whose introEndCheck call starts the exit animation.
	 */
	private boolean isLogoFlowEnd = false;

	/** ソニーロゴ */
	private ImageEx sonyLogo;
	/** A-CLOCKロゴ */
	private ImageEx alphaLogo;
	/** プログレスバー */
	private LoadingBars bars;
	/** ヘリテージダウンロード中文字列 */
	private TextImageEx heritageDownloading;
	/**
	 * Box, font and spacing for the downloading caption in unscaled units; the constructor
	 * multiplies each by the same scale used for the logos.
	 */
	public static final float DOWNLOADING_MAX_WIDTH = 580f;
	public static final float DOWNLOADING_MAX_HEIGHT = 39f;
	public static final float DOWNLOADING_FONT_SIZE = 29.9f;
	public static final float DOWNLOADING_LINEHEIGHT = 39f;
	public static final float DOWNLOADING_LETTER_SPACE = 0;

	/** プログレスバーのY座標 */
	public static final float BAR_Y = 86f;

	/**
	 * コンストラクタ
	 */
	public Intro() {
		// Tablets use the short-side factor and other devices the X factor, so every size and
		// offset set below is multiplied by this single value.
		ResourceManager rs = ResourceManager.getInstance();
		rs.getAssetManager();
		// サイズ補正
		final float scale =
				rs.isTablet() ? ResourceManager.getTabletSmallShortSideScale() : ResourceManager.getXScale();
		final float SW = rs.getScreenWidth();
		final float SH = rs.getScreenHeight();

		// Sonyロゴ
		sonyLogo = new ImageEx(Gdx.files.internal("image/logo_sony.png"));
		// Each logo is scaled from its image size, centred on the screen and made fully
		// transparent, so nothing shows until its fade-in starts.
		sonyLogo.setHeight(sonyLogo.getHeight() * scale);
		sonyLogo.setWidth(sonyLogo.getWidth() * scale);
		sonyLogo.layout();
		sonyLogo.setX((SW - sonyLogo.getWidth()) / 2);
		sonyLogo.setY((SH - sonyLogo.getHeight()) / 2);
		sonyLogo.setOpacity(0.0f);

		// アルファロゴ
		alphaLogo = new ImageEx(Gdx.files.internal("image/logo_a_clock.png"));
		alphaLogo.setHeight(alphaLogo.getHeight() * scale);
		alphaLogo.setWidth(alphaLogo.getWidth() * scale);
		alphaLogo.setX((SW - alphaLogo.getWidth()) / 2);
		alphaLogo.setY((SH - alphaLogo.getHeight()) / 2);
		alphaLogo.setOpacity(0.0f);

		// ロード用プログレスバー
		bars = new LoadingBars();
		// Only the bar's Y is scaled here; its X centres the bar's base width across the screen.
		bars.setY(BAR_Y * scale);
		bars.setX((rs.getScreenWidth() - bars.getBaseWidth()) / 2);

		heritageDownloading = new TextImageEx(
				-1,
				DOWNLOADING_FONT_SIZE * scale,
				DOWNLOADING_LETTER_SPACE * scale,
				DOWNLOADING_LINEHEIGHT * scale,
				rs.getTypefaceSSTLight(),
				DOWNLOADING_MAX_WIDTH * scale,
				DOWNLOADING_MAX_HEIGHT * scale, true, Align.CENTER,
				Valign.TOP,
				rs.rString(R.string.intro_downloading), true);
		heritageDownloading.setX((rs.getScreenWidth() - heritageDownloading
				.getWidth()) / 2);
		// Centres the caption vertically in the space under the bar; with scale 1, a bar at Y 86
		// and a caption 39 high gives Y (86 - 39) / 2 = 23.5.
		heritageDownloading
				.setY((bars.getY() - heritageDownloading.getHeight()) / 2);
		// Kept hidden until downloadingFadeIn shows it.
		heritageDownloading.setVisible(false);

		// The caption is added before the logos and the bar, so it comes first in the child order
		// and is drawn beneath them.
		addActor(heritageDownloading);

		addActor(sonyLogo);
		addActor(alphaLogo);
		addActor(bars);

		// マネージャーにアタッチ
		rs.setIntro(this);
		// Registers this group for resize notifications, which arrive in resized below.
		rs.addResizeListener(this);
	}

	@Override
	public void resized(float width, float height, boolean isVertical) {
		// Re-centres every child for the new size; the bar keeps its Y and only moves sideways,
		// and the caption is re-centred under the bar's current Y.
		sonyLogo.setX((width - sonyLogo.getWidth()) / 2);
		sonyLogo.setY((height - sonyLogo.getHeight()) / 2);

		alphaLogo.setX((width - alphaLogo.getWidth()) / 2);
		alphaLogo.setY((height - alphaLogo.getHeight()) / 2);

		bars.setX((width - bars.getBaseWidth()) / 2);

		heritageDownloading.setX((width - heritageDownloading.getWidth()) / 2);
		heritageDownloading.setY((bars.getY() - heritageDownloading.getHeight()) / 2);

	}

	/**
	 * ソニーロゴのフェードイン
	 */
	public void startSonyLogoFadeIn() {
		// The fade-out is started only from the fade-in's end callback, and its own end callback
		// starts the alphaLogo fade-in, so the two logos never show at once.
		final TweenCallback fadeOutCallback = new SonyLogoFadeOutEnd();
		TweenCallback fadeInCallback = new TweenCallback() {
			public void onEvent(int type, BaseTween<?> source) {
				sonyLogo.startFadeOut(fadeOutCallback, 3.0f);
			}
		};
		sonyLogo.startFadeIn(fadeInCallback);
	}

	/**
	 * アルファロゴのフェードイン
	 */
	public void startAlphaLogoFadeIn() {
		alphaLogo.startFadeIn(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				// Marks the logo half of the intro as finished.
				isLogoFlowEnd = true;
				introEndCheck();
			}
		});
	}

	/**
	 * ヘリテージのダウンロード中文言フェードイン
	 */
	public void downloadingFadeIn() {
		// Opacity is reset to 0 before the caption is made visible, so each fade-in starts from
		// transparent even after an earlier fade-out.
		heritageDownloading.setOpacity(0);
		heritageDownloading.setVisible(true);
		heritageDownloading.startFadeIn(0.3f, null, Sine.IN, 0);
	}

	/**
	 * ヘリテージのダウンロード中文言フェードアウト
	 */
	public void downloadingFadeOut() {
		heritageDownloading.startFadeOut(0.3f, null, Sine.IN, 0);
	}

	/**
	 * プログレスバーを広げるTweenをスタートする<br/>
	 *
	 * @param toWidth - 広げる幅
	 */
	public void expandBarWidth(float toWidth) {
		// The end callback counts loading as finished only if this expansion left the bar at full
		// width.
		final TweenCallback callback = new BarWidthExpandEndCallback();
		bars.expandColorBar(toWidth, callback);
	}

	/**
	 * プログレスバーの幅を設定する
	 *
	 * @param toWidth - 設定する幅
	 */
	public void setColorBarWidth(float toWidth) {
		bars.setColorBarWidth(toWidth);
	}

	/**
	 * 広げる幅をパーセンテージ指定しプログレスバーを広げる<br/>
	 *
	 * @param percent - パーセンテージ
	 */
	public void setColorBarPercent(float percent) {
		bars.setColorBarPercent(percent);
	}



	public void introEndCheck() {
		// Runs only once both halves are done: the bar moves 30 units down while fading to opacity
		// 0 over 3.0. Its end callback then continues the chain with the alphaLogo fade-out.
		if (isLoadingEnd && isLogoFlowEnd) {
			// バーとローディング文言を消す
			final float toValue[] = { bars.getY() - 30f, 0f };
			final TweenCallback callback = new BarsFadeoutEndCallback();
			bars.startY_OpacityTween(3.0f, toValue, Sine.OUT, callback, 0);
			if (heritageDownloading.isVisible()) {
				heritageDownloading.startFadeOut(0.3f, null, Sine.IN, 0);
			}

			// ローディングサークルを消す
			EventManager.getInstance().loadingCircleFadeOut();
		}
	}

	public boolean isLoadingEnd() {
		return isLoadingEnd;
	}

	/**
	 * Sets the flag directly without calling introEndCheck, so the exit sequence still waits for a
	 * later check.
	 */
	public void setLoadingEnd(boolean loadingEnd) {
		isLoadingEnd = loadingEnd;
	}

	/**
	 * alphaLogoFadeOut keeps the tween returned when alphaLogo starts fading out; clock is created
	 * only after that fade ends.
	 */
	private Tween alphaLogoFadeOut;
	private TimeShiftClock clock;

	/**
	 * ソニーロゴのフェードアウト終わりのコールバック
	 */
	class SonyLogoFadeOutEnd implements TweenCallback {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			// アルファロゴのフェードイン
			startAlphaLogoFadeIn();
		}
	}

	/**
	 * プログレスバー広げ終わりのコールバック
	 */
	class BarWidthExpandEndCallback implements TweenCallback {

		@Override
		public void onEvent(int type, BaseTween<?> source) {
			// Exact float comparison with the full width: a partial expansion, such as to half of
			// BAR_WIDTH, ends without touching isLoadingEnd.
			if (bars.getColorBarWidth() == LoadingBars.BAR_WIDTH) {
				isLoadingEnd = true;
				introEndCheck();
			}
		}
	}

	/**
	 * プログレスバーのフェードアウト終わりのコールバック
	 */
	class BarsFadeoutEndCallback implements TweenCallback {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			// アルファロゴのフェードアウト
			final TweenCallback callback = new AlphaLogoFadeOutEnd();
			// Only reached after the bars have faded out, so alphaLogo disappears after the
			// progress display.
			alphaLogoFadeOut = alphaLogo.startFadeOut(callback);
		}
	}

	/**
	 * アルファーロゴのフェードアウト終わりのコールバック
	 */
	class AlphaLogoFadeOutEnd implements TweenCallback {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			// clock生成
			clock = new TimeShiftClock(false);
			// The clock starts transparent with the current time as its base, then fades in over
			// the intro.
			clock.setOpacity(0f);
			clock.setBaseCal(Calendar.getInstance());
			addActor(clock);
			clock.startFadeIn(new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					// When the clock's fade-in completes, the main view is asked to fade in and
					// the clock fades out over it.
					EventManager.getInstance().mainViewFadeIn();
					clock.startFadeOut(null, 1.0f);
				}
			});
		}
	}

}
