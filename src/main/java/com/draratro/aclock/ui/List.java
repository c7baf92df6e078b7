/*
 * Lays out a horizontal carousel of five ListThumbnail slots over a full-screen background, with
 * description texts and an on/off button pair beneath. Each thumbnail carries an offset number 0
 * to 4, and offset 2 is the centre slot kept in the center field. Swipes shift every offset by one
 * through setEachOffset. The thumbnail that wraps around the end is given new ThumbnailData, so
 * five actors cycle through a longer data list. The public statics listLeftX and listOffset hold
 * the slot geometry recomputed by init and resized.
 */
package com.draratro.aclock.ui;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.draratro.aclock.control.ResourceManager;
import com.draratro.aclock.data.ThumbnailData;

import jp.zalleza.android.graphics.Align;
import jp.zalleza.android.graphics.Valign;
import jp.zalleza.android.util.StringUtil;
import jp.zalleza.gdx.assets.TextImageExLoader;
import jp.zalleza.gdx.scene2d.GroupEx;
import jp.zalleza.gdx.scene2d.ImageEx;
import jp.zalleza.gdx.scene2d.TextImageEx;
import jp.zalleza.gdx.scene2d.TextureEx;

/**
 * リスト表示グループ
 *
 */
public class List extends GroupEx {

	public static final String LOG = List.class.getSimpleName();

	/** 固定情報による左端の配置位置 */
	public static float listLeftX = 0;

	/** リストインデックスごとの間隔 */
	public static float listOffset = 0;

	/** 背景 */
	private ImageEx bg;

	/** サムネイル群 */
	private Array<ListThumbnail> thumbnails = new Array<ListThumbnail>();

	/** 中心サムネイル */
	private ListThumbnail center;

	/** テキスト */
	private TextImageEx description, wallpaperDescription;
	/**
	 * buttonOn and buttonOff act as a pair whose checked states are kept opposite by
	 * setButtonOnChech.
	 */
	private ButtonOn buttonOn; // チェックあり
	private ButtonOff buttonOff; // チェックなし

	/** 前後のサムネイル間の間隔 */
	private float thumbMargin;

	/**
	 * Scaled vertical gap between the buttons and the wallpaper description above them.
	 */
	private static final float BUTTON_TOP_MARGIN = 25.0f;

	private static final float BUTTON_BOTTOM_MARGIN = 60.0f;

	/**
	 * Asset keys under which init fetches the two description text images, so these must already
	 * be loaded in the asset manager when init runs.
	 */
	public static final String LIST_DESCRIPTION = "List_Description";
	public static final String LIST_WALLPAPER_DESCRIPTION = "List_WallpaperDescription";

	/**
	 * 説明部の作成用パラメータを生成して返す
	 *
	 * @param text 文言
	 *
	 * @return TextImageExParameter
	 */
	public static TextImageExLoader.TextImageExParameter getDescriptionParameter(String text) {
		// サイズ補正
		final float scale = ResourceManager.getInstance().isTablet() ?
				ResourceManager.getTabletSmallShortSideScale() : ResourceManager.getXScale();
		// Uses the same tablet/non-tablet scale choice as the rest of the layout, with a
		// single-line-height box centred both ways.
		return new TextImageExLoader.TextImageExParameter(-1, 41.6f * scale, -0.78000003f * scale, 41.6f * scale,
				ResourceManager.getInstance().getTypefaceSSTUltraLight(), 582f * scale,
				42.899998f * scale, true, Align.CENTER, Valign.MIDDLE, text);
	}

	public static TextImageExLoader.TextImageExParameter getWallpaperDescriptionParameter(String text) {
		// サイズ補正
		final float scale = ResourceManager.getInstance().isTablet() ?
				ResourceManager.getTabletSmallShortSideScale() : ResourceManager.getXScale();
		// Smaller type in a taller box aligned to the bottom, so longer wallpaper text grows
		// upwards, away from the buttons under it.
		return new TextImageExLoader.TextImageExParameter(-1, 28.599998f * scale, -0.78000003f * scale, 29.9f * scale,
				ResourceManager.getInstance().getTypefaceSSTLight(), 582f * scale,
				72.799995f * scale, true, Align.CENTER, Valign.BOTTOM, text);
	}

	public List() {
		// Only registers with the resource manager; init must run before any other method, since
		// every actor field stays null until then.
		ResourceManager.getInstance().setList(this);
	}

	public void init() {
		ResourceManager rs = ResourceManager.getInstance();
		// Builds all actors; the background image and both description assets must be loaded
		// before this call.
		final float SW = rs.getScreenWidth();
		final float SH = rs.getScreenHeight();
		AssetManager as = rs.getAssetManager();
		// タブレットのときscaleは短辺をもとにする
		final float scale =
				rs.isTablet() ? ResourceManager.getTabletSmallShortSideScale() : ResourceManager.getYScale();

		// BG
		bg = new ImageEx(as.get("image/bg.jpg", TextureEx.class));
		// The background is stretched to the full screen size whatever its image size.
		bg.setWidth(SW);
		bg.setHeight(SH);
		bg.layout();
		addActor(bg);

		// ListThumbnailの初期化
		final float THUMB_W = ListThumbnail.getStaticWidth();
		thumbMargin = ListThumbnail.getMarginX();
		listOffset = THUMB_W + thumbMargin;
		// Puts offset 2 in the middle of the screen: with screen width 1080, thumbnail width 400
		// and margin 40, listOffset is 440 and listLeftX is 340 - 880 = -540. Slot 2 then lands at
		// -540 + 880 = 340, and slots 0 and 1 begin off screen.
		listLeftX = (rs.getScreenWidth() - THUMB_W) / 2 - (listOffset * 2);
		float y = 0;
		
		ListThumbnail thumb = null;
		final int thumbnailDataHead = rs.getThumbnailHeadNumber();
		// Array order is the initial offset order, which resetOffset relies on later.
		for (int i = 0; i < 5; i++) {
			switch (i) {
			case 0:
				thumb = new ListThumbnail("BITMAP_FROM_ZIP_THUMB_0");
				break;
			case 1:
				thumb = new ListThumbnail("BITMAP_FROM_ZIP_THUMB_1");
				break;
			case 2:
				thumb = new ListThumbnail("BITMAP_FROM_ZIP_THUMB_2");
				break;
			case 3:
				thumb = new ListThumbnail("BITMAP_FROM_ZIP_THUMB_3");
				break;
			case 4:
				thumb = new ListThumbnail("BITMAP_FROM_ZIP_THUMB_4");
				break;
			}

			// データ設定
			thumb.setOffsetNum(i);
			// Slot i shows data entry head + i, so the five slots cover a consecutive window of
			// the data list.
			ThumbnailData data = rs.getThumbnailData(thumbnailDataHead + i);
			thumb.setThumbnailData(data);

			// 座標決定
			y = (rs.getScreenHeight() - thumb.getHeight()) / 2;
			// y is the bottom of the vertically centred thumbnails and is reused below to place
			// the texts and buttons.
			thumb.setY(y);
			thumb.setX(listLeftX + (i * listOffset));
			// A centred origin makes scaling of the thumbnail, as in the expand animations and
			// centerScaleReset, happen about its middle.
			thumb.setOrigin(thumb.getWidth() / 2, thumb.getHeight() / 2);

			if (i == 2) {
				center = thumb;
			}

			thumbnails.add(thumb);
			addActor(thumb);
		}

		// テキスト
		description = as.get(LIST_DESCRIPTION, TextImageEx.class);
		description.setX((SW - description.getWidth()) / 2);
		// The description sits 80 scaled units below the thumbnails.
		description.setY(y - description.getHeight() - (80f * scale));
		addActor(description);

		// 背景壁紙反映用説明文
		wallpaperDescription = as.get(LIST_WALLPAPER_DESCRIPTION, TextImageEx.class);
		wallpaperDescription.setX((SW - wallpaperDescription.getWidth()) / 2);
		addActor(wallpaperDescription);
		// Stays hidden until setDescriptionMode(true) swaps it in for the plain description.
		wallpaperDescription.setVisible(false);

		// ボタン作成
		buttonOn = new ButtonOn(null);
		buttonOn.setChecked(true);
		buttonOn.setVisible(false);
		buttonOff = new ButtonOff(null);
		buttonOff.setChecked(false);
		buttonOff.setVisible(false);

		// Y座標決定
		float comY = (y - (buttonOn.getHeight() + (BUTTON_TOP_MARGIN * scale) + wallpaperDescription.getHeight())) / 3 * 2;
		buttonOn.setY(comY);
		buttonOff.setY(comY);
		wallpaperDescription.setY(buttonOff.getY() + buttonOff.getHeight()
				+ (BUTTON_TOP_MARGIN * scale));

		// x座標設定
		float com = ((buttonOn.getWidth() + buttonOff.getWidth()) + (35f * scale));
		// Both buttons plus a 35-unit scaled gap are centred as one row, with Off placed right of
		// On.
		float comX = (SW - com) / 2;
		buttonOn.setX(comX);
		buttonOff.setX(buttonOn.getX() + buttonOn.getWidth() + (35f * scale));
		addActor(buttonOff);
		addActor(buttonOn);

		// Adding the centre thumbnail again moves it to the end of the child order, so it is drawn
		// above its neighbours and the buttons.
		addActor(center);

		// マネージャーにアタッチ
		rs.addResizeListener(this);
	}

	/**
	 * 説明モードを設定します
	 * が、基本的にはボタンのVisibleの設定だけです。
	 *
	 * descriptionを使うか否か
	 *
	 * @param isButtonMode 壁紙変更ボタンを用いて壁紙入れ替えをする場合はtrue、使われない場合はfalse
	 */
	public void setDescriptionMode(boolean isButtonMode) {
		// In button mode the buttons become visible and touchable and start with Off checked.
		// Otherwise they are hidden and untouchable, and the plain description shows instead of
		// the wallpaper one.
		buttonOff.setVisible(isButtonMode);
		buttonOn.setVisible(isButtonMode);
		if (isButtonMode) {
			//表示されるのでインタラクトを有効に
			buttonOn.setTouchable(Touchable.enabled);
			buttonOff.setTouchable(Touchable.enabled);
			buttonOff.setChecked(true);
			buttonOn.setChecked(false);
		} else {
			//非表示なのでインタラクトを無効に
			buttonOn.setTouchable(Touchable.disabled);
			buttonOff.setTouchable(Touchable.disabled);
		}
		wallpaperDescription.setVisible(isButtonMode);
		description.setVisible(!isButtonMode);
	}

	/**
	 * ボタンのチェック
	 *
	 * @param check - trueならOnを押す状態に
	 */
	public void setButtonOnChech(boolean check) {
		buttonOn.setChecked(check);
		// Keeps the pair mutually exclusive: exactly one of the two is checked after this call.
		buttonOff.setChecked(!check);
	}

	@Override
	public void resized(float width, float height, boolean isVertical) {
		// Recomputes the background and slot geometry for the new size; each thumbnail then
		// derives its own X from computeX.
		bg.setWidth(width);
		bg.setHeight(height);
		bg.layout();

		final float THUMB_W = ListThumbnail.getStaticWidth();
		thumbMargin = ListThumbnail.getMarginX();
		listOffset = THUMB_W + thumbMargin;
		listLeftX = (width - THUMB_W) / 2 - (listOffset * 2);
		float y = 0;

		for (ListThumbnail thumb : thumbnails) {
			y = (height - thumb.getHeight()) / 2;
			thumb.setY(y);
			thumb.computeX();
		}

		// テキスト反映
		description.setX((width - description.getWidth()) / 2);
		// Uses the y of the last thumbnail in the loop and the same 80-unit gap as init, with the
		// scale recomputed here.
		description.setY(y - description.getHeight()
				- (80f * (ResourceManager.getInstance().isTablet()
						? ResourceManager.getTabletSmallShortSideScale() : ResourceManager.getYScale())));
	}

	public void setCenterImageX(float per) {
		// Passes the value straight to the centre thumbnail's texture offset.
		center.setTextureX(per);
	}

	/**
	 * thumbnailsX方向を動かす<br/>
	 *
	 * @param moveX - サムネイルを動かすX
	 */
	public synchronized void moveX(float moveX) {
		// Moves every thumbnail by the same amount, so the whole strip drags together during a
		// swipe.
		for (ListThumbnail thumb : thumbnails) {
			thumb.moveX(moveX);
		}
	}

	/**
	 * 各種サムネイルのオフセットと画像設定<br/>
	 *
	 * @param isRight - 右スワイプの場合true
	 * @param data - ThumbnailData設定対象
	 */
	public void setEachOffset(boolean isRight, ThumbnailData data) {
		// A right swipe adds 1 to every offset and a left swipe subtracts 1.
		setEachOffset(isRight ? 1 : -1, data);
	}

	/**
	 * 各種サムネイルのオフセットと画像設定<br/>
	 * @param addNum - オフセットに足す値
	 * @param data - ThumbnailData設定対象
	 */
	public void setEachOffset (int addNum, ThumbnailData data) {
		for (ListThumbnail thumb : thumbnails) {
			int currentNum = thumb.getOffsetNum();

			// Any result above 4 wraps to 0 and any result below 0 wraps to 4; only the wrapped
			// thumbnail gets the new data. With addNum 1, offsets 0 to 3 become 1 to 4, and the
			// thumbnail at 4 becomes 0 showing data.
			if ((currentNum + addNum) > 4) {
				// 一周した場合
				thumb.setOffsetNum(0);
				thumb.setThumbnailData(data, true);
			} else if ((currentNum + addNum) < 0) {
				// 一周した場合その2
				thumb.setOffsetNum(4);
				thumb.setThumbnailData(data, true);
			} else {
				// 単純オフセット追加
				int toSetNum = currentNum + addNum;
				thumb.setOffsetNum(toSetNum);
				// The thumbnail arriving at offset 2 becomes center and is moved to the top of the
				// drawing order.
				if (toSetNum == 2) {
					center = thumb;
					addActor(center);
				}
			}

			// オフセットしたのでXを再計算する
			thumb.resetInnerX();
			// The inner offset is reset before computeX, so every thumbnail snaps to its new slot
			// position.
			thumb.computeX();
		}
	}

	// スワイプして戻った場合とかのオフセットの戻り
	public void resetOffset () {
		// Gives offsets 0 to 4 back in array order, restoring the layout from init, and makes the
		// third thumbnail the centre again.
		int i = 0;
		for (ListThumbnail thumb : thumbnails) {
			thumb.setOffsetNum(i);
			if (i == 2) {
				center = thumb;
				addActor(center);
			}
			// オフセットしたのでXを再計算する
			thumb.resetInnerX();
			thumb.computeX();
			i++;
		}
	}

	/**
	 * Randomサムネイルを返す
	 *
	 * @return
	 */
	public ListThumbnail getRandomThumbnail() {
		// Scans all five without stopping, so it returns the last random thumbnail, or null if
		// there is none.
		ListThumbnail rtn = null;
		for (ListThumbnail thumb : thumbnails) {
			if (thumb.getThumbnailData().isRandam()) {
				rtn = thumb;
			}
		}
		return rtn;
	}

	/**
	 * 指定のIDのヘリテージを持っているサムネイルを見つけて返す
	 *
	 * @param id ヘリテージのID
	 *
	 * @return
	 */
	public ListThumbnail getListThumbnailById(String id) {
		// Returns the first thumbnail whose target id matches, or null if none does.
		ListThumbnail rtn = null;
		for (ListThumbnail thumb : thumbnails) {
			if (StringUtil.eq(thumb.getTargetId(), id)) {
				rtn = thumb;
				break;
			}
		}
		return rtn;
	}

	//==================================================================================================================
	// リロード用

	/**
	 * ヘリテージ削除の際にリストに作用させるためのグループ内メソッド<br/>
	 *
	 * @param heritageId
	 */
	public void heritageRemoved (String heritageId) {
		for (ListThumbnail thumb : thumbnails) {
			ThumbnailData data = thumb.getThumbnailData();
			// Random thumbnails are skipped. Matching ones have their heritage marked not
			// downloaded with an empty file id, then switch back to the download state.
			if (!data.isRandam() && StringUtil.eq(data.getHeritage().getId(), heritageId)) {
				data.getHeritage().setDownloaded(false);
				data.getHeritage().setDownloadedFileId("");
				thumb.setDownload();
			}
		}
	}

	/**
	 * リロード時のステータスのリフレッシュメソッド
	 */
	public void statusRefresh() {
		for (ListThumbnail thumb : thumbnails) {
			thumb.refresh();
		}
	}

	/**
	 * ランダム用の展開アニメーションを開始する<br/>
	 *
	 * @param callback コールバック
	 *
	 * @return アニメーションに紐づいたTween
	 */
	public Tween randomCenterExpand(TweenCallback callback) {
		// Same as centerExpand, but the centre's mask fade-out is started first.
		center.startMaskFadeOut();
		return center.startExpand(callback);
	}

	/**
	 * センター画像の展開アニメーション<br/>
	 *
	 *
	 * @return アニメーションに紐づいたTween
	 */
	public Tween centerExpand(TweenCallback callback) {
		return center.startExpand(callback);
	}

	public void centerScaleReset() {
		// Undoes the expand animation's scale on whichever thumbnail is currently centre.
		center.setScale(1.0f);
	}

	public ListThumbnail getCenter() {
		return center;
	}

	public void setCenter(ListThumbnail center) {
		this.center = center;
	}

	public ButtonOn getButtonOn() {
		return buttonOn;
	}

	public void setButtonOn(ButtonOn buttonOn) {
		this.buttonOn = buttonOn;
	}

	public ButtonOff getButtonOff() {
		return buttonOff;
	}

	public void setButtonOff(ButtonOff buttonOff) {
		this.buttonOff = buttonOff;
	}

	public Array<ListThumbnail> getThumbnails() {
		return thumbnails;
	}

	public void setThumbnails(Array<ListThumbnail> thumbnails) {
		this.thumbnails = thumbnails;
	}


}
