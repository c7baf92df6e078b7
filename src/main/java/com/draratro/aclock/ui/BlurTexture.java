/*
 * Texture type with no behaviour of its own: each of its four constructors hands its arguments
 * unchanged to TextureEx.
 */
package com.draratro.aclock.ui;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;

import jp.zalleza.gdx.scene2d.TextureEx;

public class BlurTexture extends TextureEx {

	public BlurTexture(TextureData data) {
		super(data);
	}

	public BlurTexture(Pixmap pixmap, Pixmap.Format format, boolean useMipMaps) {
		super(pixmap, format, useMipMaps);
	}

	public BlurTexture(Pixmap pixmap) {
		super(pixmap);
	}

	public BlurTexture(Pixmap pixmap, boolean useMipMaps) {
		super(pixmap, useMipMaps);
	}

}
