/*
 * Loads libGDX Pixmaps from image entries inside ZIP files kept in the app's internal files
 * directory or on external storage, optionally through a static soft-reference cache keyed per ZIP
 * entry. loadPixmapFromZipWithCache checks the cache, falls back to loadPixmapFromZip and caches
 * any result; the loader decodes directly with Gdx2DPixmap at full size, or through Android's
 * BitmapFactory with subsampling and a PNG round trip when sampleSize is not 1. The cache methods
 * are synchronized on the class, so lookups and insertions from different threads do not
 * interleave. Remaining helpers convert between Bitmaps, byte arrays and Pixmaps and build a
 * repeating texture.
 */
package jp.zalleza.gdx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.zalleza.android.graphics.BitmapHolderFactory;
import jp.zalleza.android.util.ContextManager;
import jp.zalleza.android.util.FileUtil;
import jp.zalleza.android.util.StringUtil;
import jp.zalleza.android.util.ZipUtil;

public class TextureUtils {

	public static final String ZIP_SUFFIX = ".zip";

	/**
	 * Pixmpのキャッシュ. ZIPに対してではなくZIPEntryに対して持つ。
	 */
	private static HashMap<String, SoftReference<Pixmap>> pixmapCashes =
			new HashMap<String, SoftReference<Pixmap>>();

	/**
	 * Pixmapキャッシュ取得
	 *
	 * @param key key
	 * @return 存在しなければnull
	 */
	synchronized public static Pixmap getPixmapFromCache(String key) {
		Pixmap rtn = null;
		// The garbage collector may clear a soft reference under memory pressure; a cleared entry
		// is removed here and null is returned, so the caller reloads it.
		if (pixmapCashes.containsKey(key) == true) {
			SoftReference<Pixmap> ref = pixmapCashes.get(key);
			Pixmap tmp = ref.get();
			if (tmp == null) {
				pixmapCashes.remove(key);
			} else {
				rtn = tmp;
			}
		}
		return rtn;
	}

	/**
	 * Pixmapキャッシュ追加
	 *
	 * @param key
	 * @param pixmap
	 */
	synchronized public static void putPixmapCache(String key,
			Pixmap pixmap) {
		// Replaces any earlier entry for the same key.
		pixmapCashes.put(key, new SoftReference<Pixmap>(pixmap));
	}

	synchronized public static void pixmapCacheClear() {
		pixmapCashes.clear();
	}

	/**
	 * キャッシュ付 ZIPからのPixmap取得
	 *
	 * @param zipFileName
	 * @param zipEntry
	 * @param isZipFileInExternal
	 * @param sampleSize
	 * @return
	 */
	public static Pixmap loadPixmapFromZipWithCache(String zipFileName, String zipEntry,
			boolean isZipFileInExternal, int sampleSize) {
		// The key joins ZIP name and entry, e.g. a.zip and img/b.png give a.zip_img/b.png, so the
		// same entry name in two ZIPs is cached separately.
		String strKey = zipFileName + "_" + zipEntry;
		Pixmap rtn = getPixmapFromCache(strKey);
		// キャッシュなし→Zip読み出し
		if (rtn == null) {
			rtn = loadPixmapFromZip(zipFileName, zipEntry,
					isZipFileInExternal, sampleSize);
			// 取得できた場合はキャッシュに追加
			if (rtn != null) {
				// A failed load returns null and is not cached, so it is retried on the next call.
				putPixmapCache(strKey, rtn);
			}
		}
		return rtn;
	}

	/**
	 * キャッシュ無し ZIP取得
	 *
	 * @param zipFileName
	 * @param zipEntry
	 * @param isZipFileInExternal
	 * @param sampleSize
	 * @return
	 */
	public static Pixmap loadPixmapFromZip(String zipFileName, String zipEntry,
			boolean isZipFileInExternal, int sampleSize) {

		int format = Gdx2DPixmap.GDX2D_FORMAT_RGB888;

		// An entry name containing .png anywhere gets an alpha channel, while other names decode
		// as RGB888; the format is used only on the sampleSize 1 path.
		if (zipEntry.contains(".png") == true) {
			format = Gdx2DPixmap.GDX2D_FORMAT_RGBA8888;
		}

		Pixmap rtn = null;

		FileUtil fileUtil = new FileUtil(ContextManager.getInstance().getContext());
		ZipUtil zipUtil = new ZipUtil();

		ZipFile zipFile = null;
		InputStream is = null;

		// An IOException while opening or reading leaves rtn null, so callers get null rather than
		// an exception.
		try {
			zipFile = zipUtil.getZipFile((getFileStringFromStorage(fileUtil, zipFileName, isZipFileInExternal)));
			if (zipFile != null) {
				ZipEntry entry = zipUtil.getEntry(zipFile, zipEntry);
				if (entry != null) {
					is = zipFile.getInputStream(entry);
					// With sampleSize 1 the stream is decoded straight into a Pixmap; otherwise
					// BitmapFactory subsamples, e.g. 4 gives a quarter of the width and height,
					// and the Bitmap is re-encoded as PNG to build the Pixmap.
					if (sampleSize == 1) {
						Gdx2DPixmap gdx2DPixmap = new Gdx2DPixmap(is, format);
						rtn = new Pixmap(gdx2DPixmap);
					} else {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = sampleSize;
						Bitmap bitmap = BitmapHolderFactory.getInstance().decodeBitmapFromStream(is, options);
						is.close();
						Pixmap pix = TextureUtils.bitmapToPixmap(bitmap);
						rtn = (pix);
					}
				}
			}
		} catch (IOException e) {
		} finally {
			// The ZIP file and entry stream are closed here whether or not decoding succeeded.
			try {
				if (zipFile != null) {
					zipFile.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		return rtn;
	}

	/**
	 * getFileStringFromStorage
	 *
	 * @param isExternal
	 * @return
	 */
	public static String getFileStringFromStorage( FileUtil fileUtil,
			String path, boolean isExternal ){
		// External paths resolve through FileUtil under the package's external directory, internal
		// ones under the app files directory.
		return isExternal ? getFileFromSDDirString(fileUtil, path)
				: getFileFromDataDirString(path);
	}

	/**
	 * getFileFromDataDirString
	 *
	 * @param path
	 * @return
	 */
	public static String getFileFromDataDirString( String path ){
		// Example: path img.zip gives the files directory path followed by /img.zip.
		return StringUtil.strJoin(
				new Object[]{ ContextManager.getInstance().getContext().getFilesDir().getPath(), "/", path });
	}


	/**
	 * getFileFromSDDirString
	 *
	 * @param path
	 * @return
	 */
	public static String getFileFromSDDirString( FileUtil fileUtil, String path ){
		return fileUtil.getFileFromSDPackageDir( path ).toString();
	}


	private static Bitmap loadZipEntryBitmap(String zipFile, String zipEntry,
			boolean isZipFileInExternal, int sampleSize) {
		Bitmap rtn = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// inPurgeable marks pixel memory as reclaimable on older Android releases, and
		// inSampleSize shrinks each dimension by that factor.
		opt.inPurgeable = true;
		opt.inSampleSize = sampleSize;
		rtn = BitmapHolderFactory.getInstance().getBitmapFromZipNonCache(zipFile, zipEntry,
				isZipFileInExternal, opt);
		return rtn;
	}

	// belows are utils
	public static Pixmap bitmapToPixmap(Bitmap bitmap) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect and pixels and alpha survive the
		// round trip into Pixmap's decoder.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		byte[] bytes = os.toByteArray();
		return byteArrayToPixmap(bytes);
	}

	public static Pixmap byteArrayToPixmap(byte[] bytes) {
		// Pixmap decodes the encoded image bytes, such as a PNG file's contents, not raw pixels.
		Pixmap pmap = new Pixmap(bytes, 0, bytes.length);
		return pmap;
	}
	public static Bitmap byteArrayToBitmap( byte[] bytes ){
		  BitmapFactory.Options options = new BitmapFactory.Options();
		  options.inPurgeable = true;
		  // Disabling density scaling keeps the decoded Bitmap at the image's own pixel size.
		  options.inDensity = 0;
		  options.inScaled = false;
		  Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		  return bitmap;
	}

	// Filter Settings
	public static Texture getRepeatTexture( FileHandle file ){
		Texture texture = new Texture( file );
		// Linear filtering smooths scaling, and repeat wrap tiles the texture when coordinates go
		// beyond 0..1.
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		return texture;
	}

}
