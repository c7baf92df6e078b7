/*
 * Loads a TextureEx through libGDX's AssetManager from one of three sources, chosen by
 * TextureExParameter.loadMode: a file resolved by name, an entry inside a zip, or, for
 * MODE_ZIP_BLUR, a zip entry decoded as an Android Bitmap. For the first two sources, loadAsync
 * prepares a PixmapTextureData off the render thread and loadSync uploads it; a caller-supplied
 * textureData skips decoding altogether. MODE_ZIP_BLUR does all of its decoding in loadSync. The
 * loader's data field carries the texture data between the two calls, and a texture supplied in
 * the parameter is reloaded rather than replaced.
 */
package jp.zalleza.gdx.assets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.utils.Array;

import jp.zalleza.android.graphics.BitmapHolderFactory;
import jp.zalleza.gdx.TextureUtils;
import jp.zalleza.gdx.scene2d.TextureEx;

public class TextureExLoader extends AsynchronousAssetLoader<TextureEx, TextureExLoader.TextureExParameter> {
	/** 通常ファイルロードモード */
	public static final int MODE_FILE = 0;
	/** zipエントリのロードモード */
	public static final int MODE_ZIP_ENTRY = 1;
	/** ブラー用: zipエントリのビットマップからテクスチャを生成するモード */
	public static final int MODE_ZIP_BLUR = 2;
	
	/**
	 * Hands the result of loadAsync to loadSync. It is not cleared between loads.
	 */
	PixmapTextureData data;

	public TextureExLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, TextureExParameter param) {
		// A caller-supplied textureData takes precedence over loadMode. It is prepared here, off
		// the render thread, unless it is already prepared, and loadSync then uses it as it is for
		// MODE_FILE and MODE_ZIP_ENTRY.
		if(param != null && param.textureData != null){
			data = param.textureData;
			if (!data.isPrepared()) data.prepare();
		} else {
			Pixmap.Format useFormat = Pixmap.Format.RGBA8888;
			boolean genMipmap = false;
			Pixmap pixmap;
			// A null param is replaced by a default one, which means MODE_FILE with linear
			// filtering and edge clamping.
			if(param == null){
				param = new TextureExParameter();
			}
			switch(param.loadMode){
			case TextureExLoader.MODE_FILE:
				// The name is looked up through the resolver given to the constructor, not through
				// the file handle passed in.
				FileHandle fileHandle = resolve(fileName);
				pixmap = new Pixmap(fileHandle);
				// The last argument true means the pixmap is disposed together with the
				// texture data.
				data = new PixmapTextureData(pixmap,useFormat,genMipmap,true);
				break;
			case TextureExLoader.MODE_ZIP_ENTRY:
				if(param.isCacheUse){
					// The isCacheUse flag alone decides between the cached and the uncached zip
					// helper. Both helpers receive the same zip file, entry, storage flag and
					// sampleSize.
					pixmap = TextureUtils.loadPixmapFromZipWithCache(param.zipFile, param.zipEntry, param.isZipFileInExternal,param.sampleSize);
				} else {
					pixmap = TextureUtils.loadPixmapFromZip(param.zipFile, param.zipEntry, param.isZipFileInExternal,param.sampleSize);	
				}
				// Unlike MODE_FILE, the texture data here is told not to dispose this pixmap along
				// with itself.
				data = new PixmapTextureData(pixmap,useFormat,genMipmap,false);
				break;
			case TextureExLoader.MODE_ZIP_BLUR:
				// Nothing is done here for this mode. loadSync decodes the bitmap itself and only
				// then sets data.
				break;
			}
		}
	}
	
	/**
	 * Decodes the named entry from the zip into a Bitmap through BitmapHolderFactory's non-cached
	 * path. The options carry sampleSize as inSampleSize, and for BitmapFactory a value of 2 means
	 * half the width and height, so a 512x512 image would come out as 256x256.
	 */
	private Bitmap loadZipEntryBitmap(TextureExParameter param){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inSampleSize = param.sampleSize;

		return BitmapHolderFactory.getInstance().getBitmapFromZipNonCache(param.zipFile, param.zipEntry, param.isZipFileInExternal, opt);	
	}

	@Override
	public TextureEx loadSync(AssetManager manager, String fileName, FileHandle file, TextureExParameter param) {
		// The caller's texture is reused when present, so the caller's instance keeps its
		// identity.
		if(param == null){
			// A null param here means MODE_FILE, so the data prepared by loadAsync is used.
			param = new TextureExParameter();
		}
		TextureEx tex = param.texture;
		switch(param.loadMode){
		case TextureExLoader.MODE_FILE:
		case TextureExLoader.MODE_ZIP_ENTRY:
			// When the caller supplied a texture, load puts the new data into that same instance;
			// otherwise a fresh TextureEx wraps the data.
			if (tex != null) {
				tex.load(data);
			} else {
				tex = new TextureEx(data);
			}
			// Filtering and wrapping always come from the parameter, so a default param gives
			// Linear filtering and ClampToEdge wrapping.
			tex.setFilter(param.minFilter, param.magFilter);
			tex.setWrap(param.wrapU, param.wrapV);
			break;
		case TextureExLoader.MODE_ZIP_BLUR:
			Pixmap.Format useFormat = Pixmap.Format.RGBA8888;
			boolean genMipmap = false;

			// If this returns null, the branch below is skipped and param.texture is returned as
			// given, which may be null.
			Bitmap bmp = loadZipEntryBitmap(param);
			if(bmp != null){
				Bitmap blurBmp = Bitmap.createBitmap(bmp.getWidth(),bmp.getHeight(), bmp.getConfig());
				// The pixmap is made before recycle because recycling frees the bitmap's pixels.
				// Unlike in MODE_ZIP_ENTRY, this pixmap is disposed together with the texture
				// data.
				Pixmap blurPix = TextureUtils.bitmapToPixmap(bmp);
				bmp.recycle();
				data = new PixmapTextureData(blurPix,useFormat,genMipmap,true);
				if (tex != null) {
					tex.load(data);
				} else {
					tex = new TextureEx(data);
				}
				
				if(param != null) {
					tex.setFilter(param.minFilter, param.magFilter);
					tex.setWrap(param.wrapU, param.wrapV);
				}
			}
			break;
		}
		// Returns the reused or newly made texture. For MODE_ZIP_BLUR with no bitmap, or for a
		// loadMode matching no case, this is param.texture unchanged.
		return tex;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, TextureExParameter param) {
		// Null tells the AssetManager that this asset depends on no other assets.
		return null;
	}
	
	/**
	 * {@link TextureExLoader}用のパラメータクラス
	 * TextureEx texture: ロード時に既存のインスタンスを再利用する際にセットします。
	 * int loadMode: 読込原<br>
	 * 			{@link TextureExLoader.MODE_FILE}: 一般ファイル<br> 
	 * 			{@link TextureExLoader.MODE_ZIP_ENTRY}: zipファイル<br>
	 * {@link TextureExLoader.TextureExParameter#zipFile}: 読み込むzipファイル名(loadModeがTextureExLoader.MODE_ZIP_ENTRYのとき使用)<br>
	 * {@link TextureExLoader.TextureExParameter#zipEntry}: 読み込むzipエントリ名(loadModeがTextureExLoader.MODE_ZIP_ENTRYのとき使用)<br>
	 * {@link TextureExLoader.TextureExParameter#isZipFileInExternal}: zipファイルの場所(true:外部ストレージ、false:内部アセットストレージ)(loadModeがTextureExLoader.MODE_ZIP_ENTRYのとき使用)<br>
	 * {@link TextureExLoader.TextureExParameter#isCacheUse}: テクスチャリソースのキャッシュを使用するかどうか(loadModeがTextureExLoader.MODE_ZIP_ENTRYのとき使用)<br>
	 * {@link TextureExLoader.TextureExParameter#sampleSize}: zipエントリからロードするテクスチャのサンプルサイズを指定(loadModeがTextureExLoader.MODE_ZIP_ENTRYのとき使用)<br>
	 * {@link TextureExLoader.TextureExParameter#minFilter}: テクスチャの縮小表示時のフィルタ補間方式<br>
	 * {@link TextureExLoader.TextureExParameter#magFilter}: テクスチャの拡大表示時のフィルタ補間方式<br>
	 * {@link TextureExLoader.TextureExParameter#wrapU}: テクスチャポリゴンをはみ出した時のラッピング(U方向)<br>
	 * {@link TextureExLoader.TextureExParameter#wrapV}: テクスチャポリゴンをはみ出した時のラッピング(V方向)<br>
	 *
	 */
	public static class TextureExParameter extends AssetLoaderParameters<TextureEx> {
		public TextureEx texture;
		public PixmapTextureData textureData;
        /**
         * Both zip constructors switch this to MODE_ZIP_ENTRY, while the no-argument constructor
         * leaves it at MODE_FILE.
         */
        public int loadMode = TextureExLoader.MODE_FILE;
        public String zipFile = "";
        public String zipEntry = "";
        public int sampleSize = 1;
        public boolean isZipFileInExternal = false;
        public boolean isCacheUse = false;
        public float blurBloom = 1.1f;
        public float blurSize = 10;
        public int blurPassTime = 1;
        public Pixmap.Format pixmapFormat = Pixmap.Format.RGBA8888;
        public boolean genMipMaps = false;
        /**
         * loadSync applies these to the texture in every mode that produces one.
         */
        public Texture.TextureFilter minFilter = Texture.TextureFilter.Linear;
        public Texture.TextureFilter magFilter = Texture.TextureFilter.Linear;
        public Texture.TextureWrap wrapU = Texture.TextureWrap.ClampToEdge;
        public Texture.TextureWrap wrapV = Texture.TextureWrap.ClampToEdge;
        
        /**
         * コンストラクタ
         */
        public TextureExParameter(String zipFile,String zipEntry,boolean isZipFileInExternal,int sampleSize) {
        	// The loader reads zipFile, zipEntry, isZipFileInExternal and sampleSize only in
        	// MODE_ZIP_ENTRY and MODE_ZIP_BLUR.
        	this.loadMode = MODE_ZIP_ENTRY;
        	this.zipFile = zipFile;
        	this.zipEntry = zipEntry;
        	this.isZipFileInExternal = isZipFileInExternal;
        	this.sampleSize = sampleSize;
        }
        
        /**
         * コンストラクタ
         */
        public TextureExParameter(String zipFile,String zipEntry,boolean isZipFileInExternal,int sampleSize,boolean isCacheUse) {
        	// Same as the four-argument form, plus isCacheUse, which makes loadAsync use the
        	// cached zip helper.
        	this.loadMode = MODE_ZIP_ENTRY;
        	this.zipFile = zipFile;
        	this.zipEntry = zipEntry;
        	this.isZipFileInExternal = isZipFileInExternal;
        	this.sampleSize = sampleSize;
        	this.isCacheUse = isCacheUse;
        }

        /**
         * With these defaults the mode is MODE_FILE; other modes need loadMode and the zip fields
         * to be set by hand.
         */
        public TextureExParameter(){}

	}
	
}
