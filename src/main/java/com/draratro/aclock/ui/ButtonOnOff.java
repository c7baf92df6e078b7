/*
 * Toggle-button base that builds the load parameters for its text labels and tests points against
 * its own bounds. getLabelParameter picks a scale and typeface from ResourceManager so the label
 * textures can be loaded before a subclass constructor fetches them by the LABEL_* keys. The
 * constructor enables touch, and the two hit overloads return a yes/no rectangle test.
 */
package com.draratro.aclock.ui;

import android.graphics.Typeface;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.draratro.aclock.control.ResourceManager;

import jp.zalleza.android.graphics.Align;
import jp.zalleza.android.graphics.Valign;
import jp.zalleza.gdx.assets.TextTextureLoader;

public class ButtonOnOff extends Button {

	public static final float FONT_RATIO = 1.3f;
	public static final float LABEL_BASE_SIZE = 30f;
	public static final float LABEL_TABLET_BASE_SIZE = 26f;
	public static final float LABEL_FONT_SIZE = LABEL_BASE_SIZE * FONT_RATIO;
	public static final float LABEL_LINEHEIGHT = LABEL_BASE_SIZE * FONT_RATIO;
	public static final float LABEL_LETTER_SPACE = -1f;
	public static final float LABEL_MAX_WIDTH = 78f;
	public static final float LABEL_MAX_HEIGHT = 40.3f;
	public static final String LABEL_ON_DISABLE = "button_on_off_label_on_disable";
	public static final String LABEL_OFF_DISABLE = "button_on_off_label_off_disable";
	public static final String LABEL_ON_ACTIVE = "button_on_off_label_on_active";
	public static final String LABEL_OFF_ACTIVE = "button_on_off_label_off_active";

	
	/**
	 * Tablets use the small short-side scale with base size 26, and other devices use the x scale
	 * with base 30. For a phone with x scale 2 this gives font 30*1.3*2 = 78, letter spacing -2,
	 * line height 31*1.3*2 = 80.6, and a 156 by 80.6 box.
	 */
	public static TextTextureLoader.TextTextureParameter getLabelParameter(String text, int color, boolean light) {
		boolean isTablet = ResourceManager.getInstance().isTablet();
		float scale;
		if (isTablet) {
			scale = ResourceManager.getTabletSmallShortSideScale();
		} else {
			scale = ResourceManager.getXScale();
		}
		Typeface typeface;
		if (light) {
			 typeface = ResourceManager.getInstance().getTypefaceSSTUltraLight();
		} else {
			typeface = ResourceManager.getInstance().getTypefaceSSTLight();
		}
		float fontSize = isTablet ? LABEL_TABLET_BASE_SIZE : LABEL_BASE_SIZE;
		return new TextTextureLoader.TextTextureParameter(color,
				fontSize * FONT_RATIO * scale,
				LABEL_LETTER_SPACE * scale,
				(fontSize + 1f) * FONT_RATIO * scale,
				typeface, LABEL_MAX_WIDTH * scale, LABEL_MAX_HEIGHT * scale,
				true, Align.CENTER, Valign.MIDDLE, text);
	}


	public ButtonOnOff(Drawable up, Drawable down, Drawable checked) {
		super(up, down, checked);
		setTouchable(Touchable.enabled);
	}
	
	/**
	 * True when the point lies inside or on the edge of the rectangle spanned by the actor's
	 * position and size. A disabled actor never hits.
	 */
	public boolean hit(float x, float y) {
		boolean rtn = false;
		if (Touchable.disabled != getTouchable()) {
			float left = this.getX();
			float right = left + this.getWidth();
			float bottom = this.getY();
			float top = bottom + this.getHeight();
			rtn = ((left <= x && x <= right) && (bottom <= y && y <= top));
		}
		return rtn;
	}
	
	/**
	 * The same test, with the rectangle first shifted by parentX and parentY for points given one
	 * coordinate level further out.
	 */
	public boolean hit(float parentX, float parentY, float x, float y ) {
		boolean rtn = false;
		if (Touchable.disabled != getTouchable()) {
			float left = this.getX() + parentX;
			float right = left + this.getWidth();
			float bottom = this.getY() + parentY;
			float top = bottom + this.getHeight();
			rtn = ((left <= x && x <= right) && (bottom <= y && y <= top));
		}
		return rtn;
	}
	
}
