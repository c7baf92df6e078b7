/*
 * Builds a TextImageEx text image through libGDX's AssetManager in two stages. loadAsync, which
 * the AssetManager runs off the render thread, constructs the TextImageEx from the fields of
 * TextImageExParameter, with the font size rounded down. loadSync runs on the rendering thread: it
 * asks that object for its text-drawn pixmap, turns the pixmap into a texture and then disposes
 * the pixmap. The instance built in loadAsync reaches loadSync through the loader's textImageEx
 * field, so for one asset the two calls must come in that order.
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
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;

import jp.zalleza.android.graphics.Align;
import jp.zalleza.android.graphics.Valign;
import jp.zalleza.gdx.scene2d.TextImageEx;

public class TextImageExLoader extends AsynchronousAssetLoader<TextImageEx, TextImageExLoader.TextImageExParameter> {
	/**
	 * Set by loadAsync and read by loadSync. A null param leaves it unchanged, so loadSync then
	 * returns whatever it already holds, which is null before any load.
	 */
	TextImageEx textImageEx;
	Pixmap textDrawnPixmap;

	public TextImageExLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, TextImageExParameter param) {
		if(param != null){
			// The size is floored before use, so 30.7 becomes 30.0 while 30.0 stays 30.0. Every
			// other parameter, isFakeBold included, is passed through unchanged.
			textImageEx = new TextImageEx(param.color, (float)Math.floor(param.size), param.letterSpace, param.lineHeight, param.typeface, param.maxWidth, param.maxHeight, param.fit, param.align, param.valign, param.text, false, param.isFakeBold);
		}
	}

	@Override
	public TextImageEx loadSync(AssetManager manager, String fileName, FileHandle file, TextImageExParameter param) {
		if(textImageEx != null){
			// This work happens here rather than in loadAsync because the texture has to be made
			// on the thread that holds the GL context.
			Pixmap pixmap = textImageEx.getTextDrawnPixmap();
			textImageEx.createTexture(pixmap);
			// The pixmap is disposed right after createTexture, so createTexture must be finished
			// with it by this point.
			pixmap.dispose();
		}
		return textImageEx;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, TextImageExParameter param) {
		// Null tells the AssetManager that this asset depends on no other assets.
		return null;
	}
	
	/**
	 * {@link TextImageExLoader}用のパラメータクラス
	 */
	public static class TextImageExParameter extends AssetLoaderParameters<TextImageEx> {
		
		public TextImageEx textImageEx = null;
		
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
        public TextImageExParameter(int color, float size, float letterSpace, float lineHeight, Typeface typeface, float maxWidth, float maxHeight, boolean fit, Align align, Valign valign, String text) {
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
        public TextImageExParameter(int color, float size, float letterSpace, float lineHeight, Typeface typeface, float maxWidth, float maxHeight, boolean fit, Align align, Valign valign, String text, boolean isFakeBold) {
        	// Same as the shorter constructor, plus isFakeBold, which loadAsync passes on as the
        	// last TextImageEx argument.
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
