/*
 * Turns text drawn into an Android bitmap by a BitmapCacheTextProperty into a libGDX texture. The
 * property constructor converts the property's cached bitmap to a pixmap and uploads it.
 * setProperties changes or creates that property, and setText updates the text and re-uploads the
 * newly converted bitmap through load. Every constructor ends in init, so all instances use linear
 * filtering and edge clamping.
 */
package jp.zalleza.gdx.scene2d;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;

import jp.zalleza.android.graphics.Align;
import jp.zalleza.android.graphics.BitmapCacheTextProperty;
import jp.zalleza.android.graphics.Valign;
import jp.zalleza.gdx.TextureUtils;

public class TextTexture extends TextureEx {

	/**
	 * Source of the drawn text; it stays null when the texture is built from a pixmap until
	 * setProperties creates one.
	 */
	private BitmapCacheTextProperty prop;

	public TextTexture (BitmapCacheTextProperty prop) {
		this(prop, Format.RGB888);
	}

	public TextTexture (BitmapCacheTextProperty prop, Format format) {
		this(TextureUtils.bitmapToPixmap(prop.getCacheBitmap()), Format.RGBA8888, false);
		this.prop = prop;
		// The texture holds its own copy once uploaded, so the drawn pixmap is released here.
		getTextureData().consumePixmap().dispose();
	}

	public TextTexture (Pixmap pixmap, Format format, boolean useMipMaps) {
		super(pixmap, format, useMipMaps);
		init();
	}

	public TextTexture (Pixmap data) {
		super(data);
		init();
	}

	public TextTexture (Pixmap data, boolean useMipMaps) {
		super(data, useMipMaps);
		init();
	}

	private void init() {
		setFilter(TextureFilter.Linear, TextureFilter.Linear);
		setWrap(TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
	}

	/**
	 * Updates the existing property in place, or builds a new one from the same values; alignment
	 * and text are applied in both cases. The texture is not redrawn here, so call setText to
	 * upload the result.
	 */
	public BitmapCacheTextProperty setProperties(int color, float size, float letterSpace, float lineHeight, Typeface typeFace,
			float maxLength, float maxHeight, boolean isFit, Align align, Valign valign, String text) {
		if (prop != null) {
			prop.setColor(color);
			prop.setSize(size, true);
			prop.setLetterSpace(letterSpace);
			prop.setLineHeight(lineHeight);
			prop.setTypeface(typeFace);
			prop.setMaxLength(maxLength);
			prop.setMaxHeight(maxHeight);
			prop.setFit(isFit);
		} else {
			prop = new BitmapCacheTextProperty(color, size, letterSpace, lineHeight, typeFace, maxLength, maxHeight, isFit, true);
		}
		prop.setAlign(align);
		prop.setValign(valign);
		prop.setText(text);
		return prop;
	}

	/**
	 * Requires prop to be set, otherwise this throws. The new texture data is created with
	 * disposePixmap true, so it owns the converted pixmap once load uploads it.
	 */
	public void setText(String text) {
		prop.setText(text);
		Pixmap pix = getTextDrawnPixmap();
		PixmapTextureData data = new PixmapTextureData(pix, Format.RGB888, false, true);
		load(data);
	}

	/**
	 * Converts the property's current cached bitmap into a pixmap; setText hands the result to the
	 * texture data.
	 */
	public Pixmap getTextDrawnPixmap() {
		Bitmap base = prop.getCacheBitmap();
		return TextureUtils.bitmapToPixmap(base);
	}
}
