/*
 * Forms the base menu row: a title text image fetched from the asset manager under the given key,
 * placed at a left margin. When isLink is set, an arrow mark takes that margin and the title moves
 * further right. getTitleParameter builds the scaled font and size parameters for title text
 * images. All sizes come from ResourceManager scales, with tablets and phones choosing different
 * scales.
 */
package com.draratro.aclock.ui;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.draratro.aclock.control.ResourceManager;
import com.draratro.aclock.scene2d.TouchableGroupEx;

import jp.zalleza.android.graphics.Align;
import jp.zalleza.android.graphics.Valign;
import jp.zalleza.gdx.assets.TextImageExLoader;
import jp.zalleza.gdx.scene2d.ImageEx;
import jp.zalleza.gdx.scene2d.TextImageEx;
import jp.zalleza.gdx.scene2d.TextureEx;

/**
 * AClock
 *
 */
public class MenuRow extends TouchableGroupEx {

	//font
	public static final float TITLE_FONT_SIZE = 45.5f;
	public static final float TITLE_LETTER_SPACE = -1f;
	public static final float TITLE_LINEHEIGHT = 48.1f;

	public static final float TITLE_MAX_WIDTH = 420f;
	public static final float TITLE_MAX_HEIGHT = 53.3f;

	public static final float LEFT_MARGIN = 70f;
	public static final float LEFT_TABLET_MARGIN = 80f;
	public static final float LINK_LEFT_MARGIN = LEFT_MARGIN + 42f;
	public static final float LINK_LEFT_TABLET_MARGIN = LEFT_TABLET_MARGIN + 62f;

	public static final float FONT_RATIO = 1.3f;

	/**
	 * Font size, letter spacing, line height and maximum box size are all multiplied by the same
	 * scale. The text is left-aligned and vertically centered in a 420 by 53.3 box before scaling.
	 */
	public static TextImageExLoader.TextImageExParameter getTitleParameter(String content) {

		boolean isTablet = ResourceManager.getInstance().isTablet();
		float xScale = 1f;

		if(isTablet) {
			xScale = ResourceManager.getTabletMenuFontScale();
		} else {
			xScale = ResourceManager.getXScale();
		}

		return new TextImageExLoader.TextImageExParameter(
				-1,
				TITLE_FONT_SIZE * xScale,
				TITLE_LETTER_SPACE * xScale,
				TITLE_LINEHEIGHT * xScale,
				ResourceManager.getInstance().getTypefaceSSTLight(),
				TITLE_MAX_WIDTH * xScale,
				TITLE_MAX_HEIGHT * xScale,
				true,
				Align.LEFT,
				Valign.MIDDLE,
				content
		);
	}

	// タイトルとリンク矢印
	protected TextImageEx title;
	protected ImageEx linkMark;

	/**
	 * コンストラクタ
	 * @param titleField
	 * @param isLink
	 */
	public MenuRow(String titleField, boolean isLink) {

		// Rows start touchable; subclasses' hit tests and MenuLink's disabled check depend on this
		// state.
		this.setTouchable(Touchable.enabled);

		ResourceManager rs = ResourceManager.getInstance();
		AssetManager as = rs.getAssetManager();
		float xScale = 1f;

		boolean isTablet = rs.isTablet();

		if(isTablet) {
			xScale = ResourceManager.getTabletSmallMenuScale();
		} else {
			xScale = ResourceManager.getXScale();
		}

		title = as.get(titleField, TextImageEx.class);

		// 左からの位置
		float titleX;

		if(isTablet) {
			titleX = LEFT_TABLET_MARGIN * xScale;
		} else {
			titleX = LEFT_MARGIN * xScale;
		}

		// アサイン
		if(isLink) {

			//タイトルと左辺そろえのリンクマークを追加
			linkMark = new ImageEx(as.get("image/link_mark.png", TextureEx.class));
			// The mark takes the title's original left margin and the title moves right. For
			// example, on a phone with xScale 1.5 the mark sits at 105 and the title at (70 + 42)
			// * 1.5 = 168. linkMark stays null for rows without a link.
			linkMark.setX(titleX);
			addActor(linkMark);

			if(isTablet) {
				titleX= LINK_LEFT_TABLET_MARGIN * xScale;
			} else {
				titleX= LINK_LEFT_MARGIN * xScale;
			}
			title.setX(titleX);

			// setScale scales the mark when drawn, while its width and height properties keep
			// their unscaled values.
			linkMark.setScale(xScale);

		} else {

			title.setX(titleX);
		}
		addActor(title);
	}
}
