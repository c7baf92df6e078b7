/*
 * Stacks a camera card above a lens card and slides them as one group beneath the info tab, fading
 * each card in as it comes into view. setInvisiblePos fixes the travel range from topY down to
 * bottomY, one group height lower. addMoveY clamps a drag into that range, and setMoveY moves the
 * group and sets card opacity from where it lands.
 */
package com.draratro.aclock.ui;

import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.equations.Expo;

import com.badlogic.gdx.graphics.Pixmap;
import com.draratro.aclock.control.ResourceManager;

import jp.zalleza.gdx.scene2d.GroupEx;

public class DetailDevices extends GroupEx {

	public final static String LOG = DetailDevices.class.getSimpleName();

	public final static float MARGIN_BOTTOM = 54;
	public final static float MARGIN_TOP = 90;
	public final static float MARGIN_TOP_TABLET = 43;

	public final static TweenEquation INFO_OPACITY_EASE = Expo.IN;

	/** カメラ・レンズ情報 画面上部にあるときのY座標 */
	private float topY = 0;
	/** カメラ・レンズ情報 画面下部にあるときのY座標 */
	private float bottomY = 0;

	/** カメラ情報UI */
	private DetailDeviceInfo cameraInfo;
	/** レンズ情報UI */
	private DetailDeviceInfo lensInfo;


	public DetailDevices(String cameraImage, String cameraLogo, String lensImage) {

		ResourceManager rs = ResourceManager.getInstance();
		boolean isTablet = rs.isTablet();

		float scale;
		if (isTablet) {
			scale = ResourceManager.getTabletSmallShortSideScale();
		} else {
			scale = ResourceManager.getYScale();
		}

		cameraInfo = new DetailDeviceInfo(cameraImage, cameraLogo, null);
		lensInfo = new DetailDeviceInfo(lensImage, null, DetailDeviceInfo.LENS_NAME);

		// スマホだったら間隔を広げる
		if(!isTablet) {
			// The camera card always sits directly on the lens card; on a phone at scale 1 the
			// lens card is at 54, the camera card at 336 and the group is 708 high.
			lensInfo.setY(MARGIN_BOTTOM * scale);
		}
		cameraInfo.setY(lensInfo.getHeight() + lensInfo.getY());
		addActor(cameraInfo);
		addActor(lensInfo);

		setWidth(lensInfo.getWidth());

		setHeight(isTablet ?
						cameraInfo.getY() + cameraInfo.getHeight() + MARGIN_TOP_TABLET * scale :
						cameraInfo.getY() + cameraInfo.getHeight() + MARGIN_TOP * scale
				 );

		rs.setDetailDevices(this);
	}

	@Override
	public void resized(float screenWidth, float screenHeight, boolean isVertical) {

		setX((screenWidth - getWidth()) / 2);

		// リサイズ後の高さ更新
		float scale = ResourceManager.getInstance().isTablet() ?
				ResourceManager.getTabletSmallShortSideScale() : ResourceManager.getYScale();

		setHeight(ResourceManager.getInstance().isTablet() ?
				cameraInfo.getY() + cameraInfo.getHeight() + MARGIN_TOP_TABLET * scale :
				cameraInfo.getY() + cameraInfo.getHeight() + MARGIN_TOP * scale);

		// 情報タブの上端に合わせて非表示位置を更新する
		DetailInfoTab infoTab = ResourceManager.getInstance().getInfoTab();
		// DetailInfoTab.resized calls this after moving itself, so the tab top read here is
		// current; the group then returns hidden to topY.
		setInvisiblePos(infoTab.getY() + infoTab.getHeight());

	}

	/**
	 * Must run before any drag, because topY and bottomY start at 0 and addMoveY would clamp every
	 * move to 0.
	 */
	public void setInvisiblePos(float setPos) {

		topY = setPos;
		bottomY = setPos - getHeight();

		cameraInfo.setOpacity(0);
		lensInfo.setOpacity(0);

		setY(setPos);
	}

	public float addMoveY(float velocityY) {

		float currentY = getY();

		// With topY 800, bottomY 92 and Y 500, a velocity of -400 gives 900, which clamps to 800.
		return setMoveY( (currentY - velocityY > topY) ? topY :
					(currentY - velocityY < bottomY) ? bottomY : currentY - velocityY );
	}

	/**
	 * 移動量Yを登録し、その値を返す。
	 *
	 * デバイス写真も移動しているので、程よい座標で切り替え処理をする。
	 */
	public float setMoveY(float moveY) {

		float moveVal;
		if (ResourceManager.getInstance().isTablet()) {
			moveVal = moveY - bottomY;
		} else {
			// スマホの時は下マージン分ずらして切り替え
			moveVal = moveY - bottomY + (MARGIN_BOTTOM * ResourceManager.getYScale());
		}

		float cameraTop = cameraInfo.getY() + cameraInfo.getHeight();
		float cameraY = cameraInfo.getY();
		float lensY = lensInfo.getY();
		// moveVal above the camera card hides both cards. Over the camera card the lens card fades
		// in, and over the lens card the camera card fades in. Any other value, including one
		// above topY, shows both. For lensY 54, cameraY 336, cameraTop 618 and moveVal 477 the
		// linear 0.5 becomes about 0.031 through Expo.IN.
		if (( topY >= moveVal) && (moveVal > cameraTop)) {
			lensInfo.setOpacity(0);
			cameraInfo.setOpacity(0);
		} else if ((cameraTop >= moveVal) && (moveVal > cameraY)) {
			float lensOpacity = 1 - (moveVal - cameraY) / (cameraTop - cameraY);
			lensOpacity = INFO_OPACITY_EASE.compute(lensOpacity);
			lensInfo.setOpacity(lensOpacity);
			cameraInfo.setOpacity(0);
		} else if (( cameraY >= moveVal) && (moveVal > lensY)) {
			float cameraOpacity = 1 - (moveVal - lensY) / (cameraY - lensY);
			cameraOpacity = INFO_OPACITY_EASE.compute(cameraOpacity);
			cameraInfo.setOpacity(cameraOpacity);
			lensInfo.setOpacity(1);
		} else {
			lensInfo.setOpacity(1);
			cameraInfo.setOpacity(1);
		}

		setY(moveY);

		return moveY;
	}

	public float getMoveYPercent() {
		// Gives 0 at topY and 1 at bottomY.
		return 1 - (getY() - bottomY) / (topY - bottomY);
	}

	/**
	 * 新しい表示情報をセットする。
	 */
	public boolean setNewImageData(Pixmap cameraImage, Pixmap cameraLogo, Pixmap lensImage, String lensName) {

		// Unlike &&, &= still runs every swap, but keeps a false once one swap fails.
		boolean rtn = true;

		lensInfo.setLensName(lensName);

		rtn &= cameraInfo.setDeviceImagePixmap(cameraImage);
		rtn &= cameraInfo.setCameraLogPixmap(cameraLogo);
		rtn &= lensInfo.setDeviceImagePixmap(lensImage);

		return rtn;
	}

	/**
	 * タップ座標がレンズ名のリンクか判断する
	 *
	 * @param x
	 *            画面全体での座標
	 * @param y
	 *            画面全体での座標
	 *
	 * @return ヒットしていれば true
	 */
	public boolean lensLinkHit(float x, float y) {
		return lensInfo.lensLinkHit(getX(), getY(), x, y);
	}

	/**
	 * タップ座標がカメラロゴのリンクか判断する
	 *
	 * @param x
	 *            画面全体での座標
	 * @param y
	 *            画面全体での座標
	 *
	 * @return ヒットしていれば true
	 */
	public boolean camerainkHit(float x, float y) {
		return cameraInfo.cameraLinkHit(getX(), getY(), x, y);
	}

	/**
	 * カメラ情報を点灯させる。
	 */
	public void cameraInfoBright() {
		cameraInfo.tapBright();
	}
	/**
	 * レンズ情報を点灯させる。
	 */
	public void lensInfoBright() {
		lensInfo.tapBright();
	}


	// Setter/Getter

	public float getTopY() {
		return topY;
	}

	public void setTopY(float topY) {
		this.topY = topY;
	}

	public float getBottomY() {
		return bottomY;
	}

	public void setBottomY(float bottomY) {
		this.bottomY = bottomY;
	}

}
