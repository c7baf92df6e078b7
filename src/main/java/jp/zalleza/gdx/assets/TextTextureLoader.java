/*
 * Creates a TextTexture from a text description through libGDX's AssetManager. loadAsync runs off
 * the render thread and fills a BitmapCacheTextProperty from TextTextureParameter, flooring the
 * size and then setting bold, alignment and text. loadSync runs on the rendering thread; it builds
 * the TextTexture from that property and gives it linear filtering and edge clamping. The property
 * and the resulting texture are kept in loader fields, so for the same asset loadAsync must run
 * before loadSync.
 */
package jp.zalleza.gdx.assets;

import android.graphics.Color;
import android.graphics.Typeface;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;

import jp.zalleza.android.graphics.Align;
import jp.zalleza.android.graphics.BitmapCacheTextProperty;
import jp.zalleza.android.graphics.Valign;
import jp.zalleza.gdx.scene2d.TextTexture;

public class TextTextureLoader extends AsynchronousAssetLoader<TextTexture, TextTextureLoader.TextTextureParameter> {
	/**
	 * Holds the texture most recently built; each call to loadSync overwrites it.
	 */
	TextTexture texture;
	/**
	 * Written by loadAsync only when param is non-null, and read by loadSync. With a null param,
	 * loadSync uses whatever property is already stored here, which is null before any load.
	 */
	BitmapCacheTextProperty prop;
	/**
	 * コンストラクタ
	 */
	public TextTextureLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, TextTextureParameter param) {
		if(param != null){
			// The size is floored, so 18.9 becomes 18.0. The remaining constructor arguments come
			// straight from the parameter.
			prop = new BitmapCacheTextProperty(
					param.color 
					, (float)Math.floor(param.size) 
					, param.letterSpace 
					, param.lineHeight 
					, param.typeface 
					, param.maxWidth 
					, param.maxHeight 
					, param.fit , true
			);
			// The parameter's fake-bold flag becomes the property's bold setting. The text is set
			// last, after the alignment settings.
			prop.setBold(param.isFakeBold);
			prop.setAlign(param.align);
			prop.setValign(param.valign);
			prop.setText(param.text);
		}
	}

	@Override
	public TextTexture loadSync(AssetManager manager, String fileName, FileHandle file, TextTextureParameter param) {
		// Creating a texture needs the GL context, which is why this happens in loadSync rather
		// than in loadAsync.
		texture = new TextTexture(prop);
		// Linear filtering for minification and magnification and ClampToEdge on both axes are
		// fixed here, because the parameter class has no fields for them.
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		texture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
		return texture;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, TextTextureParameter param) {
		// Null tells the AssetManager that this asset depends on no other assets.
		return null;
	}
	
	/**
	 * {@link TextTextureLoader}用のパラメータクラス
	 */
	public static class TextTextureParameter extends AssetLoaderParameters<TextTexture> {
        /**
         * These defaults survive only where a constructor leaves a field alone. Both constructors
         * set every field but isFakeBold, and only the longer one sets that.
         */
        public int color = Color.WHITE;
        public float size = 30f;
        public float letterSpace = 0f;
        public float lineHeight = 32f;
        public Typeface typeface = null;
        public float maxWidth = 200f;
        public float maxHeight = 200f;
        public boolean fit = true;
        public Align align = Align.LEFT;
        public Valign valign = Valign.TOP;
        public String text = "";
        public boolean isFakeBold = false;
        
        
        /**
         * コンストラクタ
         */
        public TextTextureParameter(int color, float size, float letterSpace, float lineHeight, Typeface typeface, float maxWidth, float maxHeight, boolean fit, Align align, Valign valign, String text) {
        	// This form leaves isFakeBold at its default of false.
        	this.color = color;
        	this.size = size;
        	this.letterSpace = letterSpace;
        	this.lineHeight = lineHeight;
        	this.typeface  = typeface;
        	this.maxWidth = maxWidth;
        	this.maxHeight = maxHeight;
        	this.fit = fit;
        	this.align = align;
        	this.valign = valign;
        	this.text = text;
        }

        /**
         * コンストラクタ
         */
        public TextTextureParameter(int color, float size, float letterSpace, float lineHeight, Typeface typeface, float maxWidth, float maxHeight, boolean fit, Align align, Valign valign, String text, boolean isFakeBold) {
        	// Same as the shorter constructor, plus isFakeBold, which loadAsync hands to the
        	// property's setBold.
        	this.color = color;
        	this.size = size;
        	this.letterSpace = letterSpace;
        	this.lineHeight = lineHeight;
        	this.typeface  = typeface;
        	this.maxWidth = maxWidth;
        	this.maxHeight = maxHeight;
        	this.fit = fit;
        	this.align = align;
        	this.valign = valign;
        	this.text = text;
        	this.isFakeBold = isFakeBold;
        }

	}
}
