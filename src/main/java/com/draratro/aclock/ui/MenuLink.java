/*
 * Builds a link row: a title with an arrow mark, laid out differently on tablets and phones. Its
 * hit test responds only over the title's own rectangle, not the whole row.
 */
package com.draratro.aclock.ui;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.draratro.aclock.control.ResourceManager;

import jp.zalleza.android.graphics.Align;
import jp.zalleza.android.graphics.Valign;
import jp.zalleza.gdx.assets.TextImageExLoader;

/**
 * AClock
 *
 */
public class MenuLink extends MenuRow {

	public static final String LINK_TERM_OF_USE = "MENU_LINK_TERM_OF_USE";
	public static final String LINK_ABOUT_A = "MENU_LINK_ABOUT_A ";
	public static final String LINK_FAQ = "MENU_LINK_FAQ ";


	// font
	public static final float TITLE_FONT_SIZE = 41.6f;
	public static final float TITLE_LETTER_SPACE = -1f;
	public static final float TITLE_LINEHEIGHT = 44.199997f;

	public static final float TITLE_Y = 35f;
	public static final float TABLET_Y_MARGIN = 15f;
	public static final float TITLE_TALBET_Y = 38f;
	public static final float LINK_TITLE_MAX_WIDTH = 500f;

	/**
	 * Same as MenuRow's parameters but with a wider maximum width (500 instead of 420) and a
	 * slightly smaller font. On tablets it uses the tablet menu font scale.
	 */
	public static TextImageExLoader.TextImageExParameter getTitleParameter(String content) {

		float xScale;
		ResourceManager rs = ResourceManager.getInstance();

		if(rs.isTablet()) {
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
				LINK_TITLE_MAX_WIDTH * xScale,
				TITLE_MAX_HEIGHT * xScale,
				true,
				Align.LEFT,
				Valign.MIDDLE,
				content
		);
	}

	/**
	 * コンストラクタ
	 * @param titleField
	 */
	public MenuLink(String titleField) {

		super(titleField, true);

		ResourceManager rs = ResourceManager.getInstance();

		float xScale = rs.isTablet() ?
				ResourceManager.getShortSideScale() :
				ResourceManager.getXScale();

		// This xScale is shortSideScale on tablets. That differs from the tablet small menu scale
		// MenuRow used to place the title horizontally.
		if(rs.isTablet()) {

			// On tablets the row height is the title height plus a margin above and below. The
			// arrow is centered vertically on the title.
			float tabletYScale = ResourceManager.getShortSideScale();
			//-----------------------------------------------------------------
			title.setY(TABLET_Y_MARGIN * tabletYScale);

			linkMark.setY(TABLET_Y_MARGIN * tabletYScale +
					(title.getHeight() - linkMark.getHeight()) / 2f);
			//-----------------------------------------------------------------

			// 上下に余白を追加
			this.setHeight(title.getHeight() + (TABLET_Y_MARGIN * 2f) * tabletYScale);

		} else {

			// On phones the height is fixed at 105*xScale rather than taken from the title. The
			// arrow is centered on the title, then lowered by 9*xScale.
			title.setY(TITLE_Y * xScale);
			linkMark.setY((TITLE_Y * xScale) + (title.getHeight() - linkMark.getHeight()) / 2f - 9f * xScale	);

			this.setHeight(105f * xScale);
		}

		this.setWidth(520f * xScale);
	}

	/**
	 * Bounds are this row's X/Y plus the title's offset, so x and y are expected in the parent's
	 * coordinates. Edges count as hits, and a row whose touchable is disabled always returns
	 * false.
	 */
	@Override
	public boolean hit(float x, float y) {

		boolean rtn = false;
		if( Touchable.disabled != this.getTouchable() ) {
			float hitLeft = this.getX() + title.getX();		//タイトルの左辺座標
			float hitRight = hitLeft + title.getWidth();	//タイトルの右辺座標
			float hitBottom = this.getY() + title.getY(); 	//タイトルの下辺座標
			float hitTop = hitBottom + title.getHeight();	//タイトルの上辺座標

			if((hitLeft <= x) && (x <= hitRight) &&
				(hitBottom <= y ) && (y <= hitTop)) {

				rtn = true;
			} else {
				rtn = false;
			}
		}

		return rtn;
	}
}
