/*
 * Loads Android bitmaps from app drawable resources or from entries inside zip archives,
 * optionally turning them gray, and keeps decoded results in a static soft-reference map keyed by
 * source. Zip paths resolve against either the app's files directory or an external package
 * directory. The cached getters build a prefixed key, try the map, then fall back to the NonCache
 * loaders, which open the zip, decode through decodeBitmapFromStream and close everything. Gray
 * variants are painted through one shared color-filter Paint into a fresh ARGB_8888 bitmap, and
 * gray zip entries use their own prefix so plain and gray copies of one entry get distinct keys.
 */
package jp.zalleza.android.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.zalleza.android.util.ContextManager;
import jp.zalleza.android.util.FileUtil;
import jp.zalleza.android.util.LogUtil;
import jp.zalleza.android.util.StringUtil;
import jp.zalleza.android.util.ZipUtil;

public class BitmapHolderFactory extends LogUtil {

	public static final String ZIP_SUFFIX = ".zip";
	public static final String JPG_SUFFIX = ".jpg";

	/**
	 * Key prefixes for the shared cache; each loader prepends one so resource ids and zip entries,
	 * and their plain and gray forms, land under different keys.
	 */
	private static final String ZIP_PREFIX = "ZIP#";
	private static final String RES_PREFIX = "RES#";
	private static final String ZIP_GLAY_PREFIX = "ZIP_GLAY#";
	private static final String RES_GLAY_PREFIX = "RES_GLAY#";

	// シングルトンのインスタンス
	private static BitmapHolderFactory instance = new BitmapHolderFactory();
	/**
	 * Static but assigned in the private constructor, so it is only set once the eager singleton
	 * instance has been built.
	 */
	protected static FileUtil fileUtil = null;

	// キャッシュのマップ
	private static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Paint carrying the gray color filter; built once in initFilter and reused for every gray
	 * conversion.
	 */
	private Paint glayPaint = null;

	/**
	 * Runs during class initialisation through the instance field, so ContextManager must already
	 * hold a Context the first time this class is touched.
	 */
	private BitmapHolderFactory() {

		super();

		initFilter();
		setIsDebug(false);
		fileUtil = new FileUtil(ContextManager.getInstance().getContext());
	}

	public static BitmapHolderFactory getInstance() {
		return instance;
	}

	/**
	 * 色変換用フィルタの初期化
	 */
	private void initFilter() {
		// Color Matrixの設定
		// 0.33333334
		ColorMatrix cm = new ColorMatrix(new float[] { 0.33333334f,
				0.33333334f, 0.33333334f, 0.0f, 0.0f,

				0.33333334f, 0.33333334f, 0.33333334f, 0.0f, 0.0f,

				0.33333334f, 0.33333334f, 0.33333334f, 0.0f, 0.0f,

				0.0f, 0.0f, 0.0f, 1.0f, 0.0f, });

		// Each of the R, G and B output rows takes one third of each input channel, so every pixel
		// becomes the plain average of its colours, and the last row keeps alpha unchanged; e.g.
		// (90, 30, 0) turns into (40, 40, 40).
		ColorMatrixColorFilter glayFilter = new ColorMatrixColorFilter(cm);
		glayPaint = new Paint();
		glayPaint.setColorFilter(glayFilter);
	}

	/**
	 * Values are SoftReferences, so the collector may clear a bitmap under memory pressure; the
	 * key then stays mapped but this returns null, the same as for an unknown key.
	 */
	public static Bitmap getBitmapFromCache(String key) {
		Bitmap rtn = null;
		if (cache.containsKey(key)) {
			SoftReference<Bitmap> ref = cache.get(key);
			rtn = ref.get();
		}
		return rtn;
	}

	public static void putCache(String key, Bitmap bitmap) {
		cache.put(key, new SoftReference<Bitmap>(bitmap));
	}

	/**
	 * True while the key is mapped even if its bitmap was already cleared, so callers still need
	 * the null check on getBitmapFromCache.
	 */
	public static boolean hasImageInCache(String key) {
		return cache.containsKey(key);
	}

	public static void cacheClear() {
		cache.clear();
	}

	/**
	 * Only reads the cache; nothing is fetched, so an absent or cleared key gives null.
	 */
	public Bitmap getBitmapFromUrl(String key) {
		Bitmap rtn;
		rtn = getBitmapFromCache(key);
		return rtn;
	}

	/**
	 * リソースからモノクロ化したBitmapを取得する
	 * 
	 * @param key
	 * @return
	 */
	public Bitmap getGlayScaleBitmapFromResource(int key) {

		Bitmap rtn = null;
		String s;

		s = RES_GLAY_PREFIX + String.valueOf(key);

		// The gray result is not cached and is drawn fresh on every call, while the source may
		// come from the RES# cache entry.
		Bitmap tmp = getBitmapFromResourceNonCache(key);
		if (tmp != null) {

			// A new ARGB_8888 bitmap of the same size; drawing the source through glayPaint at the
			// origin writes the averaged pixels into it.
			rtn = Bitmap.createBitmap(tmp.getWidth(), tmp.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(rtn);

			c.drawBitmap(tmp, 0, 0, glayPaint);
		}
		return rtn;
	}

	public Bitmap getBitmapFromResource(String key) {
		// getIdentifier looks the name up among the drawables of this package and returns 0 when
		// no such drawable exists.
		int resId = ContextManager
				.getInstance()
				.getContext()
				.getResources()
				.getIdentifier(
						key,
						"drawable",
						ContextManager.getInstance().getContext()
								.getPackageName());
		return getBitmapFromResource(resId);
	}

	public Bitmap getBitmapFromResource(int key) {
		Bitmap rtn;
		String strKey;

		strKey = RES_PREFIX + String.valueOf(key);
		// Stores under the RES# key only after a successful decode, so a failed id leaves no
		// entry.
		rtn = getBitmapFromResourceNonCache(key);
		if (rtn != null)
			putCache(strKey, rtn);
		return rtn;

	}

	public Bitmap getBitmapFromResourceNonCache(int key) {

		Bitmap rtn;
		String strKey;

		strKey = RES_PREFIX + String.valueOf(key);
		// Still reads the RES# cache first; it only skips writing, and decodes when nothing is
		// cached.
		rtn = getBitmapFromCache(strKey);
		if (rtn == null) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPurgeable = true;
			// inScaled false with no density means no density scaling, so the pixel size matches
			// the stored image.
			opt.inDensity = 0;
			opt.inScaled = false;

			rtn = BitmapFactory.decodeResource(ContextManager.getInstance()
					.getContext().getResources(), key, opt);
		}
		return rtn;
	}

	public int getResId(String path) {
		return ContextManager
				.getInstance()
				.getContext()
				.getResources()
				.getIdentifier(
						path,
						"drawable",
						ContextManager.getInstance().getContext()
								.getPackageName());
	}

	public Bitmap getBitmapFromZip(String fileBase, String entryName,
			boolean isExternal) {
		Bitmap rtn = null;
		dLog("GET_BITMAP_FROM : ", fileBase, " ENTRY : ", entryName);

		String cacheEntryName = StringUtil.strJoin(new Object[] { ZIP_PREFIX,
				fileBase, ">", entryName });

		// The key is ZIP# joined with the file base, '>' and the entry name; on a miss or a
		// cleared reference the zip is read and the result stored.
		if (hasImageInCache(cacheEntryName)) {
			rtn = getBitmapFromCache(cacheEntryName);
		}

		if (rtn == null) {
			rtn = getBitmapFromZipNonCache(fileBase, entryName, isExternal);
			if (rtn != null)
				putCache(cacheEntryName, rtn);
		}
		return rtn;
	}

	public Bitmap getGlayScaleBitmapFromZip(String fileBase, String entryName,
			boolean isExternal) {
		Bitmap rtn = null;
		dLog("GET_BITMAP_FROM : ", fileBase, " ENTRY : ", entryName);

		String cacheEntryName = StringUtil
				.strJoin(new Object[] { ZIP_GLAY_PREFIX, fileBase, ">",
						entryName });

		if (hasImageInCache(cacheEntryName)) {
			rtn = getBitmapFromCache(cacheEntryName);
		}

		// The gray copy is cached under ZIP_GLAY#, not the uncoloured source, so a later plain
		// request for the same entry still decodes from the zip.
		if (rtn == null) {
			Bitmap tmp = getBitmapFromZipNonCache(fileBase, entryName,
					isExternal);
			if (tmp != null) {
				rtn = Bitmap.createBitmap(tmp.getWidth(), tmp.getHeight(),
						Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(rtn);

				c.drawBitmap(tmp, 0, 0, glayPaint);
			}
			if (rtn != null)
				putCache(cacheEntryName, rtn);
		}
		if (rtn != null)
			dLog("GET_THUMBNAIL_BITMAP : RTN", rtn.toString());
		return rtn;
	}

	public Bitmap getBitmapFromZipNonCache(String fileBase, String entryId,
			boolean isExternal) {
		return getBitmapFromZipNonCache(fileBase, entryId, isExternal, false);
	}
	
	public Bitmap getBitmapFromZipNonCache(final String fileBase, final String entryId,
			final boolean isExternal, final boolean isRGB565) {
		final BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		// RGB_565 uses two bytes per pixel with no alpha, half of the default ARGB_8888.
		if (isRGB565)
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return getBitmapFromZipNonCache(fileBase, entryId, isExternal, opt);
	}

	public Bitmap getBitmapFromZipNonCache(final String fileBase,
			final String entryId, final boolean isExternal,
			final BitmapFactory.Options opt) {

		Bitmap rtn = null;
		dLog("GET_BITMAP_FROM : " + fileBase + " ENTRY : " + entryId);

		ZipUtil zipUtil = new ZipUtil();

		String zipFileName = fileBase;

		ZipFile zipFile = null;
		if (null == zipFile) {
			try {
				//external がtrueの場合、externalStorage を見に行く
				zipFile = zipUtil.getZipFile(getFileStringFromStorage(
						zipFileName, isExternal));
				// A null zip or a missing entry is only logged and null is returned; IOExceptions
				// from opening or reading are logged the same way.
				if (zipFile != null) {
					ZipEntry entry = zipUtil.getEntry(zipFile, entryId);
					if (entry != null) {
						InputStream is = zipFile.getInputStream(entry);
						// The stream is also closed inside decodeBitmapFromStream.
						rtn = decodeBitmapFromStream(is , opt);
						is.close();
						zipFile.close();
					} else {
						dLog(" ZIP ENTRY ", entryId, " IS NULL ");
					}
				} else {
					dLog(" ZIP FILE ", zipFileName, " IS NULL ");
				}
			} catch (IOException e) {
				dLog(" IOException ", e);
			} finally {
				// Closes the archive on every path; catching Exception also absorbs the case where
				// zipFile stayed null.
				try {
					zipFile.close();
				} catch (Exception e) {
				}
			}
		}
		return rtn;
	}
	/**
	 * zipエントリーからアスペクト比だけ取得するメソッド
	 * @param fileBase
	 * @param entryId
	 * @param isExternal
	 * @return
	 */
	public BitmapFactory.Options getBitmapBoundsOptionFromZip(final String fileBase,
			final String entryId, final boolean isExternal) {
		final BitmapFactory.Options opt = new BitmapFactory.Options();
		// With inJustDecodeBounds the decode returns no bitmap and only fills outWidth, outHeight
		// and outMimeType in opt, which is why opt, not the bitmap, is returned.
		opt.inJustDecodeBounds = true;
		getBitmapFromZipNonCache(fileBase, entryId, isExternal, opt);
		return opt;
	}

	/**
	 * e.g. "stage1" gives "stage1.zip".
	 */
	public String addZipSuffix(String base) {
		String rtn = base + ZIP_SUFFIX;
		return rtn;
	}

	public String getFileStringFromStorage(String path, boolean isExternal) {
		return isExternal ? getFileFromSDDirString(path)
				: getFileFromDataDirString(path);
	}

	public String getFileFromDataDirString(String path) {
		// Joins the app's private files directory, "/", and path.
		return StringUtil.strJoin(new Object[] { ContextManager.getInstance()
				.getContext().getFilesDir().getPath(), "/", path });
	}

	public String getFileFromSDDirString(String path) {
		return fileUtil.getFileFromSDPackageDir(path).toString();
	}

	public Bitmap decodeBitmapFromStream(final InputStream is){
		final BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		return decodeBitmapFromStream(is, opt);
	}
	
	public Bitmap decodeBitmapFromStreamWithRGB565(final InputStream is){
		final BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return decodeBitmapFromStream(is, opt);
	}
	
	/**
	 * Closes the given stream itself, so a caller must not read from it afterwards; a close
	 * failure is only logged and the decoded bitmap is still returned, while a failed decode gives
	 * null.
	 */
	public Bitmap decodeBitmapFromStream(final InputStream is, final BitmapFactory.Options opt) {
		final Bitmap rtn = BitmapFactory.decodeStream(is, null, opt);
				
		try {
			is.close();
		} catch (IOException e) {
			dLog("IO EXCEPTION");
		}
		return rtn;
	}
	
}
