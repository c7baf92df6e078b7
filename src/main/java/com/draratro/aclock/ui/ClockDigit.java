/*
 * Image that shows one digit, taking its textures from a static number-keyed map shared by every
 * instance.
 */
package com.draratro.aclock.ui;

import android.util.SparseArray;

import com.badlogic.gdx.graphics.Texture;

import jp.zalleza.gdx.scene2d.ImageEx;
import jp.zalleza.gdx.scene2d.TextureEx;

public class ClockDigit extends ImageEx {
	
	public static SparseArray<TextureEx> digitMap = new SparseArray<TextureEx>();
	

	public ClockDigit(Texture texture) {
		super(texture);
	}

	
	public void setDigit(int number) {
		TextureEx texture = digitMap.get(number);
		// A number with no mapping keeps the texture that is already shown.
		if (null != texture) {
			swapTexture(texture);
		}
	}
}
