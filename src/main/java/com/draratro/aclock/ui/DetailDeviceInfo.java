/*
 * Builds one card of the device detail panel: a device photo with an optional camera logo or lens
 * name image and a link mark plus link text row, placed at fixed coordinates multiplied by a
 * screen scale. The static parameter builders describe how the lens name and link text textures
 * are rendered. The constructor then takes those textures from the shared AssetManager by key, so
 * they must finish loading with these parameters before any card is built. Touch code calls hit
 * for the whole card and lensLinkHit or cameraLinkHit for the link block; the setters swap the
 * photo, logo or lens name when new data arrives.
 */
package com.draratro.aclock.ui;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.draratro.aclock.control.ResourceManager;
import com.draratro.aclock.scene2d.TouchableGroupEx;

import jp.zalleza.android.graphics.Align;
import jp.zalleza.android.graphics.Valign;
import jp.zalleza.gdx.assets.TextImageExLoader;
import jp.zalleza.gdx.assets.TextTextureLoader;
import jp.zalleza.gdx.scene2d.ImageEx;
import jp.zalleza.gdx.scene2d.TextImageEx;
import jp.zalleza.gdx.scene2d.TextTexture;
import jp.zalleza.gdx.scene2d.TextureEx;

public class DetailDeviceInfo extends TouchableGroupEx {

	/** 詳細内 デバイス写真 */
	public final static String DEVICE_CAMERA = "DetailDeviceInfo_camera";
	public final static String DEVICE_LENS = "DetailDeviceInfo_lens";
	/** カメラロゴ */
	public final static String CAMERA_LOGO = "DetailDeviceInfo_camera_logo";
	/** レンズ名 */
	public final static String LENS_NAME = "DetailDeviceInfo_lens_name";
	/** リンク */
	public final static String LINK = "DetailDeviceInfo_link";

	/**
	 * Every use multiplies these by the scale chosen for the device, so the card keeps its
	 * proportions; at scale 1.5 the card is 870 by 423 and the link row sits at y 165.
	 */
	public final static float WIDTH = 580;
	public final static float HEIGHT = 282;
	public final static float INFO_X = 344;
	public final static float INFO_Y = 110;
	public final static float DEVICE_IMAGE_Y = 57;
	public final static float CAMERA_LOGO_Y = 142;
	public final static float LENS_X = 356;
	public final static float LENS_Y = 149;
	public final static float LINK_MESSAGE_X = 371;

	/** レンズ名 フォントサイズ */
	public final static float LENS_FONT_SIZE = 37.699997f;
	/** レンズ名 フォント字間 */
	public final static float LENS_LETTER_SPACE = 1.3f;
	/** レンズ名 フォント行間 */
	public final static float LENS_LINEHEIGHT = 37.699997f;
	/** レンズ名 最大フォントサイズ */
	public final static float LENS_MAX_HEIGHT = 37.699997f;
	/** レンズ名 最大幅 */
	public final static float LENS_MAX_WIDTH = 223;


	/** リンク文字列 フォントサイズ */
	public final static float LINK_FONT_SIZE = 24.699999f;
	/** リンク文字列 フォント字間 */
	public final static float LINK_LETTER_SPACE = -0.2f;
	/** リンク文字列 フォント行間 */
	public final static float LINK_LINEHEIGHT = 24.699999f;
	/** リンク文字列 最大フォントサイズ */
	public final static float LINK_MAX_HEIGHT = 28.599998f;
	/** リンク文字列 最大幅 */
	public final static float LINK_MAX_WIDTH = 205;



	/** カメラロゴ・レンズ名 リンクマーク */
	private ImageEx linkMark;

	/** リンク表示文字列 */
	private ImageEx linkMessage;

	/** デバイス写真 */
	private ImageEx deviceImage;

	/** カメラロゴ */
	private ImageEx cameraLogo;

	/** レンズ名 */
	private TextImageEx lensName;

	/**
	 * Uses the tablet scale on tablets and the short side scale otherwise, then scales every
	 * metric; at scale 2 the white lens name renders at about 75.4, up to 446 wide, left aligned
	 * and vertically centred.
	 */
	public static TextImageExLoader.TextImageExParameter getLensNameParameter(String text) {
		float scale;
		if (ResourceManager.getInstance().isTablet()) {
			scale = ResourceManager.getTabletSmallShortSideScale();
		} else {
			scale = ResourceManager.getShortSideScale();
		}

		return new TextImageExLoader.TextImageExParameter(
				0xFFFFFFFF, LENS_FONT_SIZE * scale, LENS_LETTER_SPACE * scale, LENS_LINEHEIGHT * scale,
				ResourceManager.getInstance().getTypefaceSSTMedium(),
				LENS_MAX_WIDTH * scale, LENS_MAX_HEIGHT * scale,
				true, Align.LEFT, Valign.MIDDLE, text);
	}

	/**
	 * Same scaling rule as getLensNameParameter, but with the light typeface and the link metrics;
	 * the constructor reads the result under the DetailDeviceInfo_link key.
	 */
	public static TextTextureLoader.TextTextureParameter getLinkParameter(String text){
		float scale;
		if (ResourceManager.getInstance().isTablet()) {
			scale = ResourceManager.getTabletSmallShortSideScale();
		} else {
			scale = ResourceManager.getShortSideScale();
		}

		return new TextTextureLoader.TextTextureParameter(
				0xFFFFFFFF, LINK_FONT_SIZE * scale, LINK_LETTER_SPACE * scale, LINK_LINEHEIGHT * scale,
				ResourceManager.getInstance().getTypefaceSSTLight(),
				LINK_MAX_WIDTH * scale, LINK_MAX_HEIGHT * scale,
				true, Align.LEFT, Valign.MIDDLE, text);
	}



	/**
	 * カメラ(レンズ)情報 コンストラクタ
	 *
	 * @param deviceTextureName
	 * @param cameraLogoTextureName
	 * @param lensNameTextureName
	 */
	public DetailDeviceInfo(String deviceTextureName, String cameraLogoTextureName, String lensNameTextureName) {
		ResourceManager rs = ResourceManager.getInstance();
		float scale;
		// On phones the card layout uses the X scale, not the short side scale that sized the text
		// textures.
		if (rs.isTablet()) {
			scale = ResourceManager.getTabletSmallShortSideScale();
		} else {
			scale = ResourceManager.getXScale();
		}

		AssetManager as = rs.getAssetManager();

		// デバイス写真
		deviceImage = new ImageEx(as.get(deviceTextureName, TextureEx.class));
		deviceImage.setY(DEVICE_IMAGE_Y * scale);
		deviceImage.setScale(scale);
		addActor(deviceImage);

		// カメラ
		if (cameraLogoTextureName != null) {
			// A null key leaves cameraLogo null, which is how the lens card goes without a logo.
			cameraLogo = new ImageEx(as.get(cameraLogoTextureName, TextureEx.class));
			cameraLogo.setX(INFO_X * scale);
			cameraLogo.setY(CAMERA_LOGO_Y * scale);
			cameraLogo.setScale(scale);
			addActor(cameraLogo);
		}

		// レンズ
		if (lensNameTextureName != null) {
			// The lens name is the loaded actor itself, already sized by getLensNameParameter, so
			// it is placed but not scaled.
			lensName = as.get(lensNameTextureName, TextImageEx.class);
			lensName.setX(LENS_X * scale);
			lensName.setY(LENS_Y * scale);
			addActor(lensName);
		}

		// リンク
		linkMark = new ImageEx(as.get("image/link_mark.png", TextureEx.class));
		// The mark shares INFO_X with the camera logo and INFO_Y with the link text, forming the
		// block that getDeviceLinkHit measures.
		linkMark.setX(INFO_X * scale);
		linkMark.setY(INFO_Y * scale);
		linkMark.setScale(scale);
		addActor(linkMark);

		// Same key as LINK; the texture is already rendered at scale, so linkMessage is not
		// scaled.
		TextTexture tex = as.get("DetailDeviceInfo_link", TextTexture.class);
		linkMessage = new ImageEx(tex);
		linkMessage.setX(LINK_MESSAGE_X * scale);
		linkMessage.setY(INFO_Y * scale);
		addActor(linkMessage);

		setWidth(WIDTH * scale);
		setHeight(HEIGHT * scale);
		setTouchable(Touchable.enabled);
		rs.addResizeListener(this);
	}

	/**
	 * Layout is fixed at construction; DetailDevices moves the card as part of its group.
	 */
	@Override
	public void resized(float screenWidth, float screenHeight, boolean isVertical) {}

	/**
	 * レンズ名近辺のリンクがヒットしているか調べる
	 *
	 * @param parentX
	 *            親のX座標加算値
	 * @param parentY
	 *            親のY座標加算値
	 * @param x
	 *            調べる対象のX座標
	 * @param y
	 *            調べる座標のY座標
	 *
	 * @return ヒットしている:<code>true</code>
	 */
	public boolean lensLinkHit(float parentX, float parentY, float x, float y) {
		// Expects a card built with a lens name key, because lensName gives the top edge of the
		// hit box.
		return getDeviceLinkHit(parentX, parentY, x, y, lensName);
	}

	/**
	 * カメラロゴ近辺のリンクがヒットしているか調べる
	 *
	 * @param parentX
	 *            親のX座標加算値
	 * @param parentY
	 *            親のY座標加算値
	 * @param x
	 *            調べる対象のX座標
	 * @param y
	 *            調べる座標のY座標
	 *
	 * @return ヒットしている:<code>true</code>
	 */
	public boolean cameraLinkHit(float parentX, float parentY, float x, float y) {
		// Expects a card built with a camera logo key, for the same reason.
		return getDeviceLinkHit(parentX, parentY, x, y, cameraLogo);
	}

	/**
	 * カメラロゴまたはレンズ名近辺のリンクがヒットしているか調べる
	 *
	 * @param parentX
	 *            親のX座標加算値
	 * @param parentY
	 *            親のY座標加算値
	 * @param x
	 *            調べる対象のX座標
	 * @param y
	 *            調べる座標のY座標
	 * @param topActor
	 *            カメラロゴまたはレンズ名
	 * @return ヒットしている:<code>true</code>
	 */
	private boolean getDeviceLinkHit(float parentX, float parentY, float x, float y, Actor topActor) {

		// The box runs from the link row up to the top of topActor: left is the leftmost of link
		// mark and topActor, right the farther of the link text and topActor right edges.
		// Horizontal edges add only parentX, while vertical edges also add this card's own Y. A
		// disabled card reports no hit.
		boolean rtn = false;
		if (Touchable.disabled != getTouchable()) {
			float left = Math.min(linkMark.getX(), topActor.getX()) + parentX;
			float right = Math.max(linkMessage.getX() + linkMessage.getWidth(), topActor.getX() + topActor.getWidth()) + parentX;
			float bottom = Math.min(linkMark.getY(), topActor.getY()) + getY() + parentY;
			float top = topActor.getY() + topActor.getHeight() + getY() + parentY;

			// At scale 1, with the parent at (100, 0) and the card at y 336, a logo at (344, 142)
			// and a mark at (344, 110) give left 444 and bottom 446.
			if ((left <= x) && (x <= right) && (bottom <= y) && (y <= top)) {
				rtn = true;
			} else {
				rtn = false;
			}
		}
		return rtn;
	}


	/**
	 * Edges count as inside, so with x 10, parentX 5 and width 580, both 15 and 595 hit; a
	 * disabled card never hits.
	 */
	public boolean hit(float parentX, float parentY, float x, float y) {
		boolean rtn = false;
		if (Touchable.disabled != getTouchable()) {
			float left = getX() + parentX;
			float right = left + getWidth();
			float bottom = getY() + parentY;
			float top = bottom + getHeight();

			if ((left <= x) && (x <= right) && (bottom <= y) && (y <= top)) {
				rtn = true;
			} else {
				rtn = false;
			}
		}
		return rtn;
	}

	/**
	 * デバイス写真のTextureDataを引数値に置き換えて、テクスチャ更新。
	 * 深刻なエラーが起きたら false になる
	 */
	public boolean setDeviceImagePixmap(Pixmap pixmap) {
		return deviceImage.swapTextureData(pixmap);
	}


	/**
	 * 写真のカメラロゴTextureDataを引数値に置き換えて、テクスチャ更新。
	 * 深刻なエラーが起きたら false になる
	 */
	public boolean setCameraLogPixmap(Pixmap pixmap) {
		// Needs a card built with a camera logo key.
		return cameraLogo.swapTextureData(pixmap);
	}

	/**
	 * 写真のレンズ名枠のレンズ名を引数値に置き換えて、テクスチャ更新。
	 */
	public void setLensName(String name) {
		lensName.setText(name);
	}
}
