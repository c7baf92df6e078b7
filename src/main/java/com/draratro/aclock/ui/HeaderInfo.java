/*
 * One header page: a heritage-name text image stacked above a country-name text image, centred on
 * the screen. Both images are taken from the AssetManager under keys picked by the slot index 0 to
 * 4, so all five pairs must be loaded first; the two static methods build scaled load parameters
 * for that text. offsetNum is the page's current slot, which Header changes, and the page's X is
 * always derived from it. setThumbnailData switches visibility and, optionally, the labels.
 */
package com.draratro.aclock.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.draratro.aclock.control.ResourceManager;
import com.draratro.aclock.data.ThumbnailData;

import jp.zalleza.android.graphics.Align;
import jp.zalleza.android.graphics.Valign;
import jp.zalleza.gdx.assets.TextImageExLoader;
import jp.zalleza.gdx.scene2d.GroupEx;
import jp.zalleza.gdx.scene2d.TextImageEx;

public class HeaderInfo extends GroupEx {
	public static final String LOG = HeaderInfo.class.getSimpleName();
	/**
	 * AssetManager keys for the five heritage text images, one per slot.
	 */
	public static final String HERITAGE_FIELD_NAME_0 = "headerInfoHeritage_0";
	public static final String HERITAGE_FIELD_NAME_1 = "headerInfoHeritage_1";
	public static final String HERITAGE_FIELD_NAME_2 = "headerInfoHeritage_2";
	public static final String HERITAGE_FIELD_NAME_3 = "headerInfoHeritage_3";
	public static final String HERITAGE_FIELD_NAME_4 = "headerInfoHeritage_4";

	/**
	 * AssetManager keys for the five country text images, one per slot.
	 */
	public static final String COUNTRY_FIELD_NAME_0 = "headerInfoCountry_0";
	public static final String COUNTRY_FIELD_NAME_1 = "headerInfoCountry_1";
	public static final String COUNTRY_FIELD_NAME_2 = "headerInfoCountry_2";
	public static final String COUNTRY_FIELD_NAME_3 = "headerInfoCountry_3";
	public static final String COUNTRY_FIELD_NAME_4 = "headerInfoCountry_4";

	// heritageの情報
	public static final float HERITAGE_FONT_SIZE = 61.1f;
	public static final float HERITAGE_LETTER_SPACE = -2.5f;
	public static final float HERITAGE_MAX_HEIGHT = 110f;
	public static final float HERITAGE_MAX_WIDTH = 610f;
	public static final float HERITAGE_LINEHEIGHT = 65f;
	public static final float HERITAGE_MARGIN_BOTTOM = 0f;

	/**
	 * Space above the heritage name that is included in the page height, in unscaled units.
	 */
	public static final float TOP_MARGIN = 60f;
	public static final float TOP_MARGIN_TABLET = 30f;

	// countryの情報
	public static final float COUNTRY_FONT_SIZE = 29.9f;
	public static final float COUNTRY_LETTER_SPACE = 0f;
	public static final float COUNTRY_MAX_HEIGHT = 39f;
	public static final float COUNTRY_MAX_WIDTH = 580f;
	public static final float COUNTRY_LINEHEIGHT = 39f;
	public static final float COUNTRY_MARGIN_BOTTOM = 22f;
	public static final float FONT_RATIO = 1.3f;

	private TextImageEx heritageName;
	private TextImageEx countryName;
	/**
	 * Current carousel slot, 0 to 4; slot 2 is the centred one.
	 */
	private int offsetNum = 0;

	/**
	 * Creation index, assigned only by the constructor in this class.
	 */
	public int staticNum = 0;
	private ThumbnailData thumbnailData;

	/**
	 * Scale is the tablet short-side scale on tablets and the Y scale on phones. At scale 1.5 the
	 * font is 91.65 and the box is 915 by 165. The text is centred and bottom-aligned, so it sits
	 * on the country line below.
	 */
	public static TextImageExLoader.TextImageExParameter getHeritageParameter(String heritageName) {
		float scale;
		// summary>
		// タブレット用にスケールを変える
		// </summary>
		ResourceManager resourceManager = ResourceManager.getInstance();
		if (resourceManager.isTablet()) {
			scale = ResourceManager.getTabletSmallShortSideScale();
		} else {
			scale = ResourceManager.getYScale();
		}

		TextImageExLoader.TextImageExParameter param = new TextImageExLoader.TextImageExParameter(-1,
				HERITAGE_FONT_SIZE * scale, HERITAGE_LETTER_SPACE * scale, HERITAGE_LINEHEIGHT * scale, ResourceManager
						.getInstance().getTypefaceSSTUltraLight(), HERITAGE_MAX_WIDTH * scale, HERITAGE_MAX_HEIGHT
						* scale, true, Align.CENTER, Valign.BOTTOM, heritageName);
		return param;
	}

	/**
	 * Same scaling as the heritage parameters, but top-aligned.
	 */
	public static TextImageExLoader.TextImageExParameter getCountryParameter(String countryName) {

		float scale;
		// summary>
		// タブレット用にスケールする
		// </summary>
		ResourceManager resourceManager = ResourceManager.getInstance();
		if (resourceManager.isTablet()) {
			scale = ResourceManager.getTabletSmallShortSideScale();
		} else {
			scale = ResourceManager.getYScale();
		}

		TextImageExLoader.TextImageExParameter param = new TextImageExLoader.TextImageExParameter(
				-1, COUNTRY_FONT_SIZE * scale, COUNTRY_LETTER_SPACE * scale, COUNTRY_LINEHEIGHT
						* scale, ResourceManager.getInstance().getTypefaceSSTLight(), COUNTRY_MAX_WIDTH * scale,
				COUNTRY_MAX_HEIGHT * scale, true, Align.CENTER, Valign.TOP, countryName);
		return param;
	}

	public HeaderInfo(int num) {
		offsetNum = num;
		staticNum = num;
		float scale;

		ResourceManager resourceManager = ResourceManager.getInstance();
		AssetManager assetManager = resourceManager.getAssetManager();
		boolean isTablet = resourceManager.isTablet();

		/**
		 * タブレット用にスケールする
		 */
		if (resourceManager.isTablet()) {
			scale = ResourceManager.getTabletSmallShortSideScale();
		} else {
			scale = ResourceManager.getYScale();
		}

		float screenWidth = resourceManager.getScreenWidth();

		String heritageFieldName = "";
		String countryFieldName = "";

		// num picks this slot's asset key pair, so only values 0 to 4 match a case.
		switch (num) {
		case 0:
			heritageFieldName = HERITAGE_FIELD_NAME_0;
			countryFieldName = COUNTRY_FIELD_NAME_0;
			break;
		case 1:
			heritageFieldName = HERITAGE_FIELD_NAME_1;
			countryFieldName = COUNTRY_FIELD_NAME_1;
			break;
		case 2:
			heritageFieldName = HERITAGE_FIELD_NAME_2;
			countryFieldName = COUNTRY_FIELD_NAME_2;
			break;
		case 3:
			heritageFieldName = HERITAGE_FIELD_NAME_3;
			countryFieldName = COUNTRY_FIELD_NAME_3;
			break;
		case 4:
			heritageFieldName = HERITAGE_FIELD_NAME_4;
			countryFieldName = COUNTRY_FIELD_NAME_4;
			break;
		}

		heritageName = assetManager.get(heritageFieldName, TextImageEx.class);
		// X is relative to this group, so centring uses the full screen width.
		heritageName.setX((screenWidth - heritageName.getWidth()) / 2f);

		countryName = assetManager.get(countryFieldName, TextImageEx.class);
		countryName.setX((screenWidth - countryName.getWidth()) / 2f);
		// Country sits at the bottom margin, and heritage is stacked directly on top of it. At
		// scale 1, a country height of 39 puts heritage at 22 + 39 + 0 = 61.
		countryName.setY(COUNTRY_MARGIN_BOTTOM * scale);

		heritageName.setY(countryName.getY() + countryName.getHeight() + HERITAGE_MARGIN_BOTTOM * scale);

		addActor(heritageName);
		addActor(countryName);
		float topMargin = isTablet ? TOP_MARGIN_TABLET : TOP_MARGIN;
		// Page height reaches the top of the heritage text plus the device's top margin, and
		// Header uses it to align the page's top.
		setHeight(heritageName.getY() + heritageName.getHeight() + topMargin * scale);
		resourceManager.addResizeListener(this);
	}

	@Override
	public void resized(float newWidth, float newHeight, boolean isVertical) {
		// Only X is re-centred; the vertical layout is unchanged on resize.
		heritageName.setX((newWidth - heritageName.getWidth()) / 2f);
		countryName.setX((newWidth - countryName.getWidth()) / 2f);
	}

	public void setInfo(String heritageNameText, String countryNameText) {
		setHeritageName(heritageNameText);
		countryName.setText(countryNameText);
	}

	public void computeX() {
		float screenWidth = Gdx.graphics.getWidth();
		// Same formula as Header's initial layout: at width 1080, slot 3 gives 1080.
		float setX = (-screenWidth * 2f) + (offsetNum * screenWidth);
		setX(setX);
	}

	public void moveX(float marginAddX) {

		float screenWidth = Gdx.graphics.getWidth();
		// Absolute, not cumulative: the slot position plus the current drag offset.
		float setX = (-screenWidth * 2f) + (offsetNum * screenWidth) + marginAddX;
		setX(setX);
	}

	public void setThumbnailData(ThumbnailData thumbnailData) {
		setThumbnailData(thumbnailData, true);

	}

	/**
	 * Random data hides the page; any other data shows it and restores full opacity. With hasLabel
	 * true, both labels are replaced by the heritage's localized name and country, even for random
	 * data.
	 */
	public void setThumbnailData(ThumbnailData thumbnailData, boolean hasLabel) {
		this.thumbnailData = thumbnailData;
		if (thumbnailData.isRandam()) {
			setVisible(false);
		} else {
			setVisible(true);
			setOpacity(1f);
		}
		if (hasLabel) {
			setHeritageName(thumbnailData.getHeritage().getName().localText());
			setCountryName(thumbnailData.getHeritage().getCountry().localText());
		}
	}

	public void setHeritageName(String heritageNameText) {
		heritageName.setText(heritageNameText);
	}

	public void setCountryName(String countryNameText) {
		countryName.setText(countryNameText);
	}

	public String getHeritageNameText() {
		return heritageName.getText();
	}

	public int getOffsetNum() {
		return offsetNum;
	}

	public void setOffsetNum(int offsetNum) {
		this.offsetNum = offsetNum;
	}

	public ThumbnailData getThumbnailData() {
		return thumbnailData;
	}

}
