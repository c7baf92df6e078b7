/*
 * Builds the share row of a menu: a title laid out through MenuRow plus a share mark image placed
 * just right of the title text. Both are scaled by the tablet small menu scale on tablets, or by
 * the x screen scale otherwise. getTitleParameter supplies the matching text layout parameters,
 * with every size multiplied by the same factor the constructor uses.
 */
package com.draratro.aclock.ui;

import com.draratro.aclock.control.ResourceManager;

import jp.zalleza.android.graphics.Align;
import jp.zalleza.android.graphics.Valign;
import jp.zalleza.gdx.assets.TextImageExLoader;
import jp.zalleza.gdx.scene2d.ImageEx;
import jp.zalleza.gdx.scene2d.TextureEx;

public class MenuShareThisApp extends MenuRow {
	public static final String TITLE_FIELD = "MenuShareThisApp_TITLE";

	public static final float TITLE_FONT_SIZE = 42.899998f;
	public static final float TITLE_LETTER_SPACE = -1.0f;
	public static final float TITLE_LINEHEIGHT = 44.199997f;

	public static final float TITLE_MAX_WIDTH = 435f;
	public static final float TITLE_MAX_HEIGHT = 46.8f;

	public static final float TITLE_Y = 35.0f;
	public static final float TITLE_TALBET_Y = 38.0f;

	/**
	 * タイトルのパラメータを返す
	 */
	static public TextImageExLoader.TextImageExParameter getTitleParameter(String text) {
		// Picks the same scale as the constructor, so the loaded title matches the row; for
		// example a phone scale of 1.5 gives a 64.35 font size and a 652.5 max width.
		ResourceManager rm = ResourceManager.getInstance();
		float scale = 1.0f;
		if (rm.isTablet()) {
			scale = ResourceManager.getTabletSmallMenuScale();
		}
		else {
			scale = ResourceManager.getXScale();
		}
		return new TextImageExLoader.TextImageExParameter(
			-1,
			TITLE_FONT_SIZE * scale,
			TITLE_LETTER_SPACE * scale,
			TITLE_LINEHEIGHT * scale,
			ResourceManager.getInstance().getTypefaceSSTLight(),
			TITLE_MAX_WIDTH * scale,
			TITLE_MAX_HEIGHT * scale,
			true,
			Align.LEFT,
			Valign.MIDDLE,
			text
			);
	}

	public ImageEx shareMark;

	public MenuShareThisApp() {
		super(TITLE_FIELD, false);
		ResourceManager rm = ResourceManager.getInstance();
		float scale = 1.0f;
		boolean isTablet = rm.isTablet();
		if (isTablet) {
			scale = ResourceManager.getTabletSmallMenuScale();
		}
		else {
			scale = ResourceManager.getXScale();
		}
		float menuButtonWidth = 520 * scale;
		TextureEx tex = ResourceManager.getInstance().getAssetManager().get("image/share_mark.png", TextureEx.class);
		shareMark = new ImageEx(tex);
		shareMark.setTextureBaseScale(scale);

		// Uses the title's drawn width rather than its box width, so the mark sits 10 scaled units
		// after the text.
		shareMark.setX(title.getX() + title.getDrawnWidth() + 10.0f * scale);
		addActor(shareMark);

		float y = 0.0f;
		if (isTablet) {
			y = TITLE_TALBET_Y;
		}
		else {
			y = TITLE_Y;
		}
		title.setY(y * scale);
		// Centers the mark vertically on the title by offsetting it half the height difference
		// between the two.
		shareMark.setY(y * scale + (title.getHeight() - shareMark.getHeight()) / 2.0f);

		setWidth(menuButtonWidth);
		// Row height is three times the title offset; on a phone at scale 1 the title sits at 35
		// and the row is 105 tall.
		setHeight(3.0f * y * scale);
	}

}
