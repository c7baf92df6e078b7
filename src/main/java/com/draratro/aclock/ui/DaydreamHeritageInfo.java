/*
 * Two-line caption that stacks a heritage name on top of a country name, with static builders for
 * the load parameters of both texts. The group's stored height covers both lines. However,
 * getWidth and getHeight report the name's own size whenever it is set, so callers that position
 * this group see only the name's box. resize centres each line within a given width, and the
 * setters change text in place without repositioning it.
 */
package com.draratro.aclock.ui;

import com.draratro.aclock.control.ResourceManager;

import jp.zalleza.android.graphics.Align;
import jp.zalleza.android.graphics.Valign;
import jp.zalleza.gdx.assets.TextImageExLoader;
import jp.zalleza.gdx.scene2d.GroupEx;
import jp.zalleza.gdx.scene2d.TextImageEx;

public class DaydreamHeritageInfo extends GroupEx {
	
	public static final String DAYDREAM_HERITAGE_NAME = "daydreamHeritageName";

	public static final String LOG = DaydreamHeritageInfo.class.getSimpleName();
	
	public static final float FONT_RATIO = 1.3f;
	public static final float FONT_SIZE = 47f * FONT_RATIO;
	public static final float LETTER_SPACE = -3.25f;
	public static final float LINE_HEIGHT = 50f * FONT_RATIO;
	public static final float MAX_WIDTH = 610f;
	public static final float MAX_HEIGHT = 110f;
	
	public static final float COUNTRY_FONT_SIZE = 23f * FONT_RATIO;
	public static final float COUNTRY_LETTER_SPACE = 0f;
	public static final float COUNTRY_LINEHEIGHT = 30f * FONT_RATIO;
	public static final float COUNTRY_MAX_WIDTH = 580f;
	public static final float COUNTRY_MAX_HEIGHT = COUNTRY_LINEHEIGHT;

	private TextImageEx heritageName;
	private TextImageEx countryName;

	
	/**
	 * At scale 1 the name text is 61.1 units with a 65-unit line height, vertically centred in a
	 * 610 by 110 box. Every size scales linearly with toSetScale.
	 */
	public static TextImageExLoader.TextImageExParameter getDaydreamTitleParameter(String text, float toSetScale) {
		return new TextImageExLoader.TextImageExParameter(-1,
				DaydreamHeritageInfo.FONT_SIZE * toSetScale,
				DaydreamHeritageInfo.LETTER_SPACE * toSetScale,
				DaydreamHeritageInfo.LINE_HEIGHT * toSetScale,
				ResourceManager.getInstance().getTypefaceSSTLight(),
				DaydreamHeritageInfo.MAX_WIDTH * toSetScale,
				DaydreamHeritageInfo.MAX_HEIGHT * toSetScale,
				true, Align.CENTER, Valign.MIDDLE, text);
	}

	/**
	 * The country text is 29.9 units with a 39-unit line, and its box is exactly one line high and
	 * top-aligned.
	 */
	public static TextImageExLoader.TextImageExParameter getCountryParameter(String country, float toSetScale) {
		return new TextImageExLoader.TextImageExParameter(-1,
				DaydreamHeritageInfo.COUNTRY_FONT_SIZE * toSetScale,
				DaydreamHeritageInfo.COUNTRY_LETTER_SPACE * toSetScale,
				DaydreamHeritageInfo.COUNTRY_LINEHEIGHT * toSetScale,
				ResourceManager.getInstance().getTypefaceSSTLight(),
				DaydreamHeritageInfo.COUNTRY_MAX_WIDTH * toSetScale,
				DaydreamHeritageInfo.COUNTRY_MAX_HEIGHT * toSetScale,
				true, Align.CENTER, Valign.TOP, country);
	}


	public DaydreamHeritageInfo(TextImageEx heritageNameTextImage, TextImageEx countryNameTextImage) {
		this.heritageName = heritageNameTextImage;
		addActor(heritageName);
		
		this.countryName = countryNameTextImage;
		addActor(countryName);
		// The country line stays at y 0 and the name starts at its top, so the country text's
		// height at construction fixes where the name sits.
		heritageName.setY(countryName.getHeight());
		setHeight(heritageName.getY() + heritageName.getHeight());
	}
	
	
	public void resize(int width, int height) {
		if (null != heritageName) {
			// With width 1080 and a 600-wide name, the name moves to x 240; each line is centred
			// using its width at the time of the call.
			heritageName.setX((width - heritageName.getWidth()) / 2);
		}
		if (null != countryName) {
			countryName.setX((width -countryName.getWidth()) / 2);
		}
	}
	
	public void setHeritageNameText(String bookName) {
		if (null != this.heritageName) {
			this.heritageName.setText(bookName);
		}
	}

	public void setCountryNameText(String nameString) {
		if (null != this.countryName) {
			this.countryName.setText(nameString);
		}
	}
	
	public String getText() {
		// Falls back to an empty string when no name image is set.
		String rtn = "";
		if (null != heritageName) {
			rtn = heritageName.getText();
		}
		return rtn;
	}


	@Override
	public float getWidth() {
		float rtn = super.getWidth();
		if (null != heritageName) {
			rtn = heritageName.getWidth();
		}
		return rtn;
	}
	
	@Override
	public float getHeight() {
		float rtn = super.getHeight();
		if (null != heritageName) {
			rtn = heritageName.getHeight();
		}
		return rtn;
	}
}
