/*
 * Drives a vertical time-shift seek bar: a scrolling clock, a centred clock mark with a
 * description label, and twelve point markers on the right edge that mark photo start times within
 * twelve hours either side of a base time. setHeritagePoint places the markers and picks the
 * active one. Touch moves (clockMove) and tweened moves (clockTweenMove, reached through
 * setTweenMisc1) both shift the clock and pass its time to detectTimeChange. That method updates
 * the active marker and, for touch moves only, loads the photo's image on an executor and hands it
 * to the render thread. currentPhoto must be set, by setHeritagePoint or setCurrentPhoto, before
 * the first move, because detectTimeChange reads its id.
 */
package com.draratro.aclock.ui;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.equations.Sine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;
import com.draratro.aclock.control.EventManager;
import com.draratro.aclock.control.InputManager;
import com.draratro.aclock.control.ResourceManager;
import com.draratro.aclock.data.Heritage;
import com.draratro.aclock.data.HeritageFile;
import com.draratro.aclock.data.HeritagePhoto;

import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import jp.zalleza.android.graphics.Align;
import jp.zalleza.android.graphics.Valign;
import jp.zalleza.android.util.StringUtil;
import jp.zalleza.gdx.TextureUtils;
import jp.zalleza.gdx.assets.TextImageExLoader;
import jp.zalleza.gdx.scene2d.GroupEx;
import jp.zalleza.gdx.scene2d.ImageEx;
import jp.zalleza.gdx.scene2d.TextImageEx;
import jp.zalleza.gdx.scene2d.TextureEx;

public class TimeShiftUI extends GroupEx {


	/**
	 * Shared by startFadeIn and startFadeOut.
	 */
	public static final float FADE_DURATION = 0.3f;
	public static final TweenEquation FADE_EASE = Sine.IN;

	/**
	 * In unscaled units. The clock mark sits at DESC_Y*baseScale and the description 15 units
	 * lower.
	 */
	public static final float DESC_Y = 90;

	// テキスト：シークバーの説明用
	public static final String TIMESHIFT_DESCRIPTION = "TimeShiftUI_description";

	// クロックと、ポイント情報管理用のグループ
	private TimeShiftClock clock;
	// 時計マーク
	private ImageEx clockmark;
	// シークモードの説明
	private TextImageEx description;
	// タイムシフトのポイント
	private Array<TimeShiftPoint> points = new Array<TimeShiftPoint>();
	// 中央位置に来ているpoint
	private int centerPointNum = 0;
	// 中央位置に来ているpointの次のポイント
	private int centerPointNextNum = 0;
	// クロックの位置から推定される現在のポイント
	private int currentPointNum = 0;
	// friction(引き戻し)のイージング
	public static final TweenEquation BACK_TWEEN_EASE = Sine.IN;
	// 引き戻しの時間
	public static final float BACK_TWEEN_DURATION = 0.8f;
	// 一つ前に表示していた遺産
	private HeritagePhoto currentPhoto = null;
	// ユーザのタッチによる移動かどうか
	private boolean isTouchMove = true;

	// 写真の読み込み元ファイル
	private HeritageFile setFile = null;

	// テキストオブジェクト
    public static TextImageExLoader.TextImageExParameter getDescriptionParameter(String text){
		// Base sizes are multiplied by the device scale. For example, a scale of 2 gives a 48 font
		// size and a 1000x120 text box.
		float fontScale;
		if(ResourceManager.getInstance().isTablet()){
			fontScale = ResourceManager.getTabletSmallShortSideScale();
		}else{
			fontScale = ResourceManager.getXScale();
		}

		return new TextImageExLoader.TextImageExParameter(
				// colorStr
				-1,
				// fontSize
				24 * fontScale,
				// spacingPlus
				0,
				// spacingMulti
				27 * fontScale,
				// typeFace
				ResourceManager.getInstance().getTypefaceSSTLight(),
				// width
				500 * fontScale,
				// height
				60 * fontScale,
				// centeringVert
				true,
				// align
				Align.LEFT,
				// valign
				Valign.MIDDLE,
				// text
				text
			);
	}

	/**
	 * Children are added in this order: clock, mark, description, then markers. The mark texture
	 * and the description are fetched with AssetManager.get, so both must already be loaded.
	 */
	public TimeShiftUI() {

		ResourceManager rs = ResourceManager.getInstance();
		AssetManager as = rs.getAssetManager();

		float screenWidth = rs.getScreenWidth();
		final float baseScale;
		if (rs.isTablet()) {
			baseScale = ResourceManager.getTabletSmallShortSideScale();
		} else {
			baseScale = ResourceManager.getXScale();
		}

		float xScale = ResourceManager.getXScale();

		clock = new TimeShiftClock();
		addActor(clock);

		clockmark = new ImageEx(as.get("image/timeshift_clock_mark.png",
				TextureEx.class));
		clockmark.setHeight(clockmark.getHeight() * baseScale);
		clockmark.setWidth(clockmark.getWidth() * baseScale);
		clockmark.layout();
		clockmark.setY(DESC_Y * baseScale);
		addActor(clockmark);

		description = as.get(TIMESHIFT_DESCRIPTION, TextImageEx.class);
		description.setY((DESC_Y - 15) * baseScale);
		addActor(description);

		// Centres the mark, a 20*xScale gap and the description as one row. With xScale 1, screen
		// 1080, mark 60 and description 500: mark x = (1080-580)/2 = 250, description x = 330.
		clockmark.setX((screenWidth - (clockmark.getWidth()+description.getWidth()+20*xScale))/2);
		description.setX(clockmark.getX()+clockmark.getWidth() + 20*xScale);

		final float pointX = rs.getScreenWidth() - (20 * baseScale);
		// ポイント用画像を配置するための再登録
		int i = 0;
		// A fixed pool of twelve markers, all right-aligned 20*baseScale from the screen edge.
		// setHeritagePoint addresses them by photo index.
		while (i < 12) {
			TimeShiftPoint point = new TimeShiftPoint();
			point.setX(pointX - point.getWidth());
			points.add(point);
			addActor(point);
			i++;
		}

		ResourceManager.getInstance().setTimeShiftUI(this);

		rs.addResizeListener(this);
	}

	/**
	 * Only horizontal positions are recomputed. The y values set elsewhere are kept.
	 */
	@Override
	public void resized(float screenWidth, float screenHeight,
			boolean isVertical) {

		float xScale = ResourceManager.getXScale();
		float baseScale = ResourceManager.getTabletSmallShortSideScale();

		clockmark.setX((screenWidth - (clockmark.getWidth()+description.getWidth()+20*xScale))/2);
		description.setX(clockmark.getX()+clockmark.getWidth() + 20*xScale);

		float pointX = ResourceManager.getInstance().getScreenWidth()
				- (20 * baseScale);

		for (TimeShiftPoint point : points) {
			point.setX(pointX - point.getWidth());
		}
	}

	public void setBaseClock(Calendar call) {
		this.clock.setBaseCal(call);
	}

	/**
	 * Maps each photo's start time onto the clock's movable range, where 24 hours span the whole
	 * range. It then activates the marker whose photo covers baseCal.
	 */
	public void setHeritagePoint(Heritage heritage, Calendar baseCal) {

		int count = 0;
		this.currentPhoto = heritage.getInRangePhoto(baseCal, baseCal);
		this.setFile = heritage.getDownloadedFile();

		float YRange = clock.getMovableYRange(); // Y方向に移動可能な範囲
		float YCent = clock.getMovableYBottom() + (clock.getHeight() / 2);

		// 1Yの指す換算の時間（分）
		int convursionMinute = 60 * 24;
		// For example, a range of 720 gives 720/1440 = 0.5 Y per minute.
		float YPerMinute = YRange / (float)convursionMinute;

		// 12時間前/後の絶対CALを出す（ローカル/イミュータブル原則）
		Calendar fromCal = (Calendar)baseCal.clone();
		// An open window from base-12h to base+12h. The after/before checks below exclude both
		// ends.
		fromCal.add(Calendar.HOUR, -12);
		Calendar toCal = (Calendar)baseCal.clone();
		toCal.add(Calendar.HOUR, 12);
		long endMillis = toCal.getTimeInMillis();

		// 今日/明日/昨日のCAl情報
		Calendar nowCal = (Calendar)baseCal.clone();
		// Strict calendar: out-of-range field values are rejected instead of rolled over.
		nowCal.setLenient(false);

		Calendar tomorrowCal = (Calendar)nowCal.clone();
		tomorrowCal.add(Calendar.DAY_OF_MONTH, 1);

		Calendar yesterdayCal = (Calendar)nowCal.clone();
		yesterdayCal.add(Calendar.DAY_OF_MONTH, -1);

		// 各フォトのアドレスにポインタを設置するか判断していく
		for (HeritagePhoto photo : heritage.getHeritagePhotoArray()) {
			// 今日の時間を探す
			nowCal = photo.getStartTimeCal(nowCal);
			Calendar findCal = null;

			// Each photo's start time is tried on base day, next day, then previous day. The first
			// one strictly inside the window is used, so a photo gets at most one marker.
			if (nowCal.after(fromCal) && nowCal.before(toCal)) {
				// 今日！
				findCal = nowCal;
			} else {
				// 明日を探す
				tomorrowCal = photo.getStartTimeCal(tomorrowCal);
				if (
					tomorrowCal.after(fromCal) && tomorrowCal.before(toCal)){
					// 明日の遺産
					findCal = tomorrowCal;

				} else {
					// 昨日を探す
					yesterdayCal = photo.getStartTimeCal(yesterdayCal);
					if (
						yesterdayCal.after(fromCal) && yesterdayCal.before(toCal)) {
						// 昨日の遺産
						findCal = yesterdayCal;
					}
				}
			}

			if (findCal != null) {
				long pointMillis = findCal.getTimeInMillis();

				// Minutes from the window end, so earlier times get larger Y. With 0.5 Y per
				// minute, a photo 2h after base is 600 minutes from the end: 300 + YCent. A photo
				// at base gets 360 + YCent.
				long computeMillis = endMillis - pointMillis;
				long computeMinute = (computeMillis / 1000 / 60);
				float YPointPerMinute = computeMinute * YPerMinute;
				float pointY = YPointPerMinute + YCent;
				// Pointポジショニング位置
				// gdx座標系だと下方向の中央値が0とみなされるから
				points.get(count).setPos(pointY, photo);

				// その時間に遺産があれば、選択中のポイントとして設定
				if (photo.calendarInRange(baseCal, baseCal)) {
					// If several photos cover baseCal, the last one wins. If none does, the
					// previous value stays.
					currentPointNum = count;
				}
			}
			// Advances even when no marker was placed, so marker index always equals photo index.
			count++;
		}

		this.centerPointNum = currentPointNum;
		// Wraps past the last marker, so with twelve markers index 11 is followed by 0.
		this.centerPointNextNum = centerPointNum + 1 > (points.size - 1) ? 0
				: centerPointNum + 1;

		// 中央位置にある点を有効化する
		setPointActive(centerPointNum);

	}

	/**
	 * ユーザの手により、クロックが動く
	 */
	public void clockMove(float velocityY) {
		// Marks the move as user-driven, so detectTimeChange will load the photo image.
		isTouchMove = true;
		// クロックのY軸を動かす
		Calendar computeCal = this.clock.addMoveVelocityY(velocityY);
		// 中央位置にある時間を判定する
		detectTimeChange(computeCal, velocityY);
	}

	// Y軸にTweenアニメーションを用いて戻す際の移動
	public void clockTweenMove(float toY) {
		isTouchMove = false;
		// クロックの移動量
		float velocityY = toY - this.clock.getY();
		// クロックのY軸を動かす
		Calendar computeCal = this.clock.setMoveY(toY);
		// 中央位置にある時間を判定する
		detectTimeChange(computeCal, velocityY);
	}

	// 中央位置にある時刻のチェック
	public void detectTimeChange(final Calendar targetCal, float velocityY) {

		// Stays -1 unless some marker holds the photo now under the clock.
		int dotCount = -1;

		final HeritagePhoto findPhoto = ResourceManager.getInstance()
				.getCurrentHeritage().getInRangePhoto(targetCal, targetCal);

		int count = 0;
		// Does nothing while the clock's time still falls in the same photo as currentPhoto.
		if (!StringUtil.eq(currentPhoto.getId(), findPhoto.getId())) {
			// 写真が切り替わった場合はその遺産をあたらしく設定する。

			for (TimeShiftPoint point : points) {
				// 同じものを見つける
				if (point.getPhoto() != null
						&& StringUtil.eq(findPhoto.getId(), point.getPhoto().getId())) {
					dotCount = count;
				}
				count++;
			}

			// When moving up (velocity zero or negative), the marker one index further is chosen,
			// wrapping from 11 to 0. Downward moves keep the matched index.
			if (dotCount != -1) {
				// クロック送りの方向（下方向は+、上方向は-）
				if (velocityY > 0) {
					//下方向と判断した場合は何もせず動作させる
				} else {
					if (dotCount + 1 > (points.size - 1)) {
						// (Y軸自体は逆のため、、)
						dotCount = 0;
					} else {
						dotCount = dotCount + 1;
					}
				}

				// During a tweened pull-back moving up, landing on the marker after the centre one
				// is mapped back to the centre marker.
				if (!isTouchMove) {
					// Tweenで戻す際に中央の次のポイントを取得した場合
					if (velocityY < 0 && dotCount == centerPointNextNum) {
						// もし中央手前のポイントを取得してたらその中央ポイントを取得してください
						dotCount = centerPointNum;
					}
				}

				setPointActive(dotCount);
			}
			// Updated before the async load starts, so the posted runnable can tell whether its
			// photo is still current.
			currentPhoto = findPhoto;

			// タイムシフト画像の読み込みと表示
			if (isTouchMove) {
				// Only touch moves load images. The pixmap is read from the heritage zip off the
				// render thread. It is applied on the render thread only if the photo is still
				// current; otherwise it is disposed.
				final HeritagePhoto changePhoto = findPhoto;
				ExecutorService es = ResourceManager.getInstance()
						.getExecutorService();
				Callable<Boolean> photoLoad = new Callable<Boolean>() {
					public Boolean call() throws Exception {
						String entryName = changePhoto.getHalfPhotoId();
						final Pixmap change = TextureUtils.loadPixmapFromZip(
								setFile.getId(), entryName, false, 1);
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								if (StringUtil.eq(currentPhoto.getId(),
										changePhoto.getId())) {
									EventManager.getInstance().viberate();
									MainView mainView = ResourceManager
											.getInstance().getMainView();
									mainView.setTimeshiftTextureData(change);
									mainView.getTimeShiftImage().setVisible(
											true);
								} else {
									change.dispose();
								}
							}
						});
						return null;
					}
				};
				es.submit(photoLoad);
			}
		}
	}

	// 指定位置番号にあるポイントを有効化する
	private void setPointActive(int target) {

		// Resets every marker to normal and then activates one, so exactly one marker looks
		// active.
		TimeShiftPoint point = this.points.get(target);
		// 他のポイントを非有効化する
		for (TimeShiftPoint p : points) {
			// Viewをリフレッシュする
			p.changeNormal();
		}

		// 該当するポイントを有効化する
		point.changeActive();
	}

	/**
	 * Viewを透明にするTween
	 */
	@Override
	public void setOpacity(float opacity) {
		// MainViewの背景の透明度を設定する
		ResourceManager.getInstance().getMainView().setTimeshiftBGOpacity(opacity);

		// 逆のオパシティで情報タブとフッターのボタンを透明にする
		float reverseOpacity = 1-opacity;
		// The info tab and footer buttons get the inverse opacity. For example, opacity 0.3 sets
		// them to 0.7.
		ResourceManager.getInstance().getInfoTab().setOpacity(reverseOpacity);
		ResourceManager.getInstance().getFooter().setButtonsOpacity(reverseOpacity);

		super.setOpacity(opacity);
	}

	/**
	 * クロックのY軸をベースに戻す
	 */
	public Tween backToMiddle() {
		// Tweens the clock from its current Y back to its base Y with the pull-back duration and
		// ease. timeShiftBackCallback runs when the tween fires its callback.
		return this.tweenStarter(
					100,
					BACK_TWEEN_DURATION,
					clock.getBaseY(),
					BACK_TWEEN_EASE,
					timeShiftBackCallback,
					0,
					0,
					0
					);
	}

	// 移動のTweenが終わったら、中央ポイントを明確にアクティブ表示にしてください
	private TweenCallback timeShiftBackCallback = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			// Restores the centre marker chosen by setHeritagePoint, whatever detectTimeChange
			// activated during the tween, and hides the time-shift image.
			setPointActive(centerPointNum);

			ResourceManager.getInstance().getMainView().getTimeShiftImage().setVisible(false);

		}
	};

	@Override
	public float getMisc1() {
		// Exposes the clock's Y as the tweened value.
		return clock.getY();
	}

	@Override
	public void setTweenMisc1(float val) {
		// Tweened writes go through clockTweenMove, so every step also runs detectTimeChange with
		// isTouchMove false.
		this.clockTweenMove(val);
	}

	/**
	 * フェードインを開始する
	 */
	public Tween startFadeIn() {
		// Made visible before fading so the fade can be seen. Touch is re-enabled once it ends.
		this.setVisible(true);
		return super.startFadeIn(FADE_DURATION, fadeInCallback, FADE_EASE, 0);
	}

	@Override
	public Tween startFadeOut(){
		return super.startFadeOut(FADE_DURATION, fadeOutCallback, FADE_EASE, 0);
	}

	private TweenCallback fadeInCallback = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			InputManager.getInstance().setTouchable(true);
		}
	};

	private TweenCallback fadeOutCallback = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			// After fading out, the group is hidden, the end event is sent, the image is hidden
			// and touch is re-enabled.
			setVisible(false);
			EventManager.getInstance().timeShiftEnd();
			ResourceManager.getInstance().getMainView().getTimeShiftImage().setVisible(false);

			InputManager.getInstance().setTouchable(true);
		}
	};

	public HeritagePhoto getCurrentPhoto() {
		return currentPhoto;
	}

	/**
	 * Replaces the photo that detectTimeChange compares against and that the image loader checks
	 * before applying a pixmap.
	 */
	public void setCurrentPhoto(HeritagePhoto currentPhoto) {
		this.currentPhoto = currentPhoto;
	}


}
