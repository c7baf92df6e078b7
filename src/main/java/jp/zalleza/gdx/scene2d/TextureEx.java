/*
 * A libGDX Texture subclass whose constructors pass straight through to Texture, giving the text
 * texture above a common base type.
 */
package jp.zalleza.gdx.scene2d;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;

public class TextureEx extends Texture {

	public TextureEx (Pixmap pixmap, Format format, boolean useMipMaps) {
		super(pixmap, format, useMipMaps);
	}

	public TextureEx (Pixmap pixmap) {
		super(pixmap);
	}

	public TextureEx (Pixmap pixmap, boolean useMipMaps) {
		super(pixmap, useMipMaps);
	}

	public TextureEx (TextureData data) {
		super(data);
	}
}
