/*
 * Extends the menu row with a smaller translucent description under the title. The title is moved
 * up and the row gets a fixed scaled height. Its width is the full screen width on phones or the
 * short side in pixels on tablets. getDescriptionParameter builds the text parameters used for
 * description images.
 */
package com.draratro.aclock.ui;

import android.graphics.Color;

import com.badlogic.gdx.assets.AssetManager;
import com.draratro.aclock.control.ResourceManager;

import jp.zalleza.android.graphics.Align;
import jp.zalleza.android.graphics.Valign;
import jp.zalleza.gdx.assets.TextImageExLoader;
import jp.zalleza.gdx.scene2d.TextImageEx;

/**
 * AClock
 *
 */
public class MenuRowWithDescription extends MenuRow {

	public static final int HEIGHT = 158;

	public static final float TITLE_Y = 96f;

	public static final float DESCRIPTION_FONT_SIZE = 29.9f;
	public static final float DESCRIPTION_LETTER_SPACE = 0.0f;
	public static final float DESCRIPTION_LINEHEIGHT = 35.88f;

	public static final float DESCRIPTION_MAX_WIDTH = 580f;
	public static final float DESCRIPTION_MAX_HEIGHT = 75.348f;

	public static final float DESCRIPTION_Y = 8f;

	/**
	 * The description is white at alpha 84 of 255, top-aligned, and may wrap into a box 580 wide
	 * and 75.348 high before scaling. This is unlike the vertically centered title.
	 */
	public static TextImageExLoader.TextImageExParameter getDescriptionParameter(String content) {
		boolean isTablet = ResourceManager.getInstance().isTablet();
		float xScale = 1f;

		if(isTablet) {
			xScale = ResourceManager.getTabletSmallMenuScale();
		} else {
			xScale = ResourceManager.getXScale();
		}

		return new TextImageExLoader.TextImageExParameter(
				Color.argb(84,255,255,255),
				DESCRIPTION_FONT_SIZE * xScale,
				DESCRIPTION_LETTER_SPACE * xScale,
				DESCRIPTION_LINEHEIGHT * xScale,
				ResourceManager.getInstance().getTypefaceSSTLight(),
				DESCRIPTION_MAX_WIDTH * xScale,
				DESCRIPTION_MAX_HEIGHT * xScale,
				true,
				Align.LEFT,
				Valign.TOP,
				content
		);
	}

	//-------------------------------------------------------------------------
	private TextImageEx description;

	/**
	 *
	 * @param titleField
	 * @param descriptionField
	 */
	public MenuRowWithDescription(String titleField, String descriptionField) {

		super(titleField, false);

		ResourceManager rs = ResourceManager.getInstance();
		AssetManager as = rs.getAssetManager();

		float xScale = 1f;

		if(rs.isTablet()) {
			xScale = ResourceManager.getTabletSmallMenuScale();
		} else {
			xScale = ResourceManager.getXScale();
		}

		// Row width is not scaled: on tablets it is the short side in pixels, on phones the screen
		// width.
		float width = 1f;

		if(rs.isTablet()) {
			width = rs.getShortSidePixel();
		} else {
			width = rs.getScreenWidth();
		}

		// The title moves to 96 and the description to 8 inside a 158-high row, all times xScale.
		// The description therefore sits below the title near the row's bottom.
		title.setY(TITLE_Y * xScale);

		description = as.get(descriptionField, TextImageEx.class);
		description.setY(DESCRIPTION_Y * xScale);

		float descriptionX;
		if(rs.isTablet()) {
			descriptionX = LEFT_TABLET_MARGIN * xScale;
		} else {
			descriptionX = LEFT_MARGIN * xScale;
		}

		description.setX(descriptionX);
		addActor(description);

		this.setWidth(width);
		this.setHeight(HEIGHT * xScale);

	}

	/**
	 * @return the description
	 */
	public TextImageEx getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(TextImageEx description) {
		// This replaces only the stored reference; the actor added to the row in the constructor
		// stays as it is.
		this.description = description;
	}

}
