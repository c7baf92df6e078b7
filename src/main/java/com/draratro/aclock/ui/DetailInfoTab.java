/*
 * Builds the tab of the detail area: a tab mark, a centred description line and a border, stacked
 * upward and pinned under the header. It registers itself with ResourceManager so DetailDevices
 * can read its top edge. Its resized handler moves the tab first and then forwards the resize to
 * DetailDevices, which relies on that new position.
 */
package com.draratro.aclock.ui;

import com.badlogic.gdx.assets.AssetManager;
import com.draratro.aclock.control.ResourceManager;

import jp.zalleza.android.graphics.Align;
import jp.zalleza.android.graphics.Valign;
import jp.zalleza.gdx.assets.TextImageExLoader;
import jp.zalleza.gdx.scene2d.GroupEx;
import jp.zalleza.gdx.scene2d.ImageEx;
import jp.zalleza.gdx.scene2d.TextImageEx;
import jp.zalleza.gdx.scene2d.TextureEx;

public class DetailInfoTab extends GroupEx {

	public static final String INFO = "DetailInfoTab_infofield";
	public final static float MARGIN_TOP = 16;
	/** タブマークと説明文の間隔 */
	public static final float TAB_MARK_MARGIN_TOP = 24;
	/** タブマーク下の余白 */
	public static final float TAB_MARK_MARGIN_BOTTON = 28;


	/** 詳細エリア 説明セクションフォントサイズ */
	public final static float INFO_FONT_SIZE = 20.8f;
	/** 詳細エリア 説明セクションフォント字間 */
	public final static float INFO_LETTER_SPACE = 0.90999997f;
	/** 詳細エリア 説明セクションフォント行間 */
	public final static float INFO_LINEHEIGHT = 26;
	/** 詳細エリア 説明セクション最大フォントサイズ */
	public final static float INFO_MAX_HEIGHT = 40;
	/** 詳細エリア 説明セクション最大幅 */
	public final static float INFO_MAX_WIDTH = 580;


	/** 詳細情報開閉タブ背景 */
	private ImageEx border;

	/** 詳細情報開閉タブのマーク */
	private ImageEx tabMark;

	/** 詳細情報エリア説明 */
	private TextImageEx infoLine;

	/** 詳細情報開閉タブUP のマーク */
	private TextureEx up;

	/** 詳細情報開閉タブNORMAL のマーク */
	private TextureEx normal;


	/**
	 * Centred text as wide as a scaled device card, using the tablet scale on tablets and the X
	 * scale on phones.
	 */
	public static TextImageExLoader.TextImageExParameter getInfoLineParameter(String text) {
		float scale;
		if (ResourceManager.getInstance().isTablet()) {
			scale = ResourceManager.getTabletSmallShortSideScale();
		} else {
			scale = ResourceManager.getXScale();
		}

		return new TextImageExLoader.TextImageExParameter(
				0xFFFFFFFF, INFO_FONT_SIZE * scale, INFO_LETTER_SPACE * scale, INFO_LINEHEIGHT * scale,
				ResourceManager.getInstance().getTypefaceSSTLight(),
				INFO_MAX_WIDTH * scale, INFO_MAX_HEIGHT * scale,
				true, Align.CENTER, Valign.MIDDLE, text);
	}

	public DetailInfoTab(){

		ResourceManager rs = ResourceManager.getInstance();
		AssetManager as = rs.getAssetManager();
		float scale;

		if (rs.isTablet()) {
			scale = ResourceManager.getTabletSmallShortSideScale();
		} else {
			scale = ResourceManager.getXScale();
		}

		border = new ImageEx(rs.getBorderTexture());
		border.setWidth(DetailDeviceInfo.WIDTH * scale);

		infoLine =as.get(INFO, TextImageEx.class);

		// Both mark textures are kept so tabMarkUp and tabMarkBottom swap without reloading; the
		// mark starts with the normal one.
		normal = as.get("image/info_tab_mark.png", TextureEx.class);
		up = as.get("image/info_tab_mark_up.png", TextureEx.class);

		// Layout runs bottom to top: the mark sits at TAB_MARK_MARGIN_BOTTON, the text one
		// TAB_MARK_MARGIN_TOP gap above it and the border on the text, and the height ends at the
		// border top.
		tabMark = new ImageEx(as.get("image/info_tab_mark.png", TextureEx.class));
		tabMark.setScale(scale);
		tabMark.setY(TAB_MARK_MARGIN_BOTTON * scale);
		tabMark.setX((DetailDeviceInfo.WIDTH * scale - tabMark.getWidth()) / 2);


		infoLine.setY(tabMark.getY() + tabMark.getHeight() + TAB_MARK_MARGIN_TOP * scale);

		// 境界線
		border.setY(infoLine.getY() + infoLine.getHeight());

		setWidth(DetailDeviceInfo.WIDTH * scale);
		setHeight(border.getY() + border.getHeight());

		addActor(tabMark);
		addActor(border);
		addActor(infoLine);

		// Needs the header already registered in ResourceManager. Phones leave an extra MARGIN_TOP
		// gap; with screen height 1920, tab height 150, header height 100 and scale 1, the tab
		// sits at 1654.
		float headerInfoHeight = rs.getHeader().getHeaderInfoHeight();
		if (rs.isTablet()) {
			setY(rs.getScreenHeight() - getHeight() - headerInfoHeight);
		} else {
			setY(rs.getScreenHeight() - getHeight() - headerInfoHeight - (MARGIN_TOP * scale));
		}
		setX((rs.getScreenWidth() - getWidth()) / 2);


		// DetailDevices.resized reads this back through getInfoTab.
		ResourceManager.getInstance().setInfoTab(this);

		rs.addResizeListener(this);
	}

	@Override
	public void resized(float screenWidth, float screenHeight, boolean isVertical) {

		ResourceManager rs = ResourceManager.getInstance();

		float headerInfoHeight = rs.getHeader().getHeaderInfoHeight();
		// On resize the phone margin uses the short side scale, while the constructor used the X
		// scale.
		float scale = ResourceManager.getShortSideScale();

		if (rs.isTablet()) {
			setY(rs.getScreenHeight() - getHeight() - headerInfoHeight);
		} else {
			setY(rs.getScreenHeight() - getHeight() - headerInfoHeight - (MARGIN_TOP * scale));
		}
		setX((screenWidth - getWidth()) / 2);

		// 詳細デバイス情報も合わせてリサイズ
		ResourceManager.getInstance().getDetailDevices().resized(screenWidth, screenHeight, isVertical);
	}

	/**
	 * 詳細情報開閉タブのマークを UP にする。
	 */
	public void tabMarkUp(){
		tabMark.setTexture(up);
	}

	/**
	 * 詳細情報開閉タブのマークを NORMAL にする。
	 */
	public void tabMarkBottom(){
		tabMark.setTexture(normal);
	}

	/**
	 * 説明テキストをセットする。
	 *
	 * @param text
	 *            説明テキスト
	 */
	public void setInfoLineText(String text){
		infoLine.setText(text);
	}
}
