/*
 * Configures a synchronous libGDX asset loader for BlurTexture assets. BlurTextureParameter
 * carries the loading settings: where the source image sits inside a zip archive, how far to
 * downsample it when decoding, the blur bloom, size and pass count, and the texture format,
 * mipmap, filter and wrap options.
 */
package com.draratro.aclock.asset;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.utils.Array;
import com.draratro.aclock.ui.BlurTexture;

import jp.zalleza.android.graphics.BitmapHolderFactory;
import jp.zalleza.gdx.scene2d.TextureEx;

public class BlurTextureLoader extends SynchronousAssetLoader<BlurTexture, BlurTextureLoader.BlurTextureParameter> {

	/**
	 * The resolver goes to the libGDX base loader, which uses it to turn asset names into file
	 * handles.
	 */
	public BlurTextureLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public BlurTexture load(AssetManager assetManager, String fileName, FileHandle file, BlurTextureParameter parameter) {
		return null;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, BlurTextureParameter parameter) {
		return null;
	}

	private Bitmap loadZipEntryBitmap(BlurTextureParameter parameter) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inSampleSize = parameter.sampleSize;

		return BitmapHolderFactory.getInstance().getBitmapFromZipNonCache(
				parameter.zipFile,
				parameter.zipEntry,
				parameter.isZipFileInExternal,
				opt);
	}


    public static class BlurTextureParameter extends AssetLoaderParameters<BlurTexture> {
    	/** zipファイルのパス */
    	public String zipFile = "";

    	/** zipファイル内のパス */
    	public String zipEntry = "";

    	/** BitmapFactory.Options.inSampleSize */
    	public int sampleSize = 1;

    	/** zipが外部ストレージなどにある場合、true */
    	public boolean isZipFileInExternal = false;

    	/** blur bloom */
    	public float blurBloom = 1.1f;

    	/** blur size */
    	public float blurSize = 10;

    	/** blur pass time */
    	public int blurPassTime = 1;

    	/**
    	 * These texture settings default to RGBA8888 pixels with no mipmaps, linear filtering both
    	 * ways and clamped wrapping on both axes.
    	 */
    	public Pixmap.Format pixmapFormat = Pixmap.Format.RGBA8888;
    	public boolean genMipMaps = false;
    	public Texture.TextureFilter minFilter = Texture.TextureFilter.Linear;
    	public Texture.TextureFilter magFilter = Texture.TextureFilter.Linear;
    	public Texture.TextureWrap wrapU = Texture.TextureWrap.ClampToEdge;
    	public Texture.TextureWrap wrapV = Texture.TextureWrap.ClampToEdge;
    	/**
    	 * Both texture and textureData start as null, and neither constructor sets them.
    	 */
    	public TextureEx texture;
    	public PixmapTextureData textureData;

    	public BlurTextureParameter() {
    		super();
    	}

    	/**
    	 * Only the zip location and sample size are set here; the blur, format, filter and wrap
    	 * fields keep their defaults of bloom 1.1, size 10, one pass and linear clamped RGBA8888.
    	 */
    	public BlurTextureParameter(
    			String zipFile,
    			String zipEntry,
    			boolean isZipFileInExternal,
    			int sampleSize) {
    		this.zipFile = zipFile;
    		this.zipEntry = zipEntry;
    		this.isZipFileInExternal = isZipFileInExternal;
    		// This is used as BitmapFactory's inSampleSize, so 1 decodes at full size and 4
    		// decodes at a quarter of the width and height.
    		this.sampleSize = sampleSize;
    	}
    }
}
