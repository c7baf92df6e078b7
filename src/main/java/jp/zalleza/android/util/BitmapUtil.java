/*
 * Decodes drawable resources into bitmaps using the resources of the Context held by
 * ContextManager, so ContextManager.setContext must run before either method is called.
 */
package jp.zalleza.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap Util
 */
public class BitmapUtil {

	/**
	 * リソースからビットマップを読み込みキャッシュを使わずに返す
	 * @param resourceID
	 * @return Bitmap
	 */
	public static Bitmap getBitmapFromResourceWithoutCache(int resourceID) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		// A density of 0 and inScaled false keep the decoded bitmap at its stored pixel size
		// instead of scaling it to the screen density.
		opt.inDensity = 0;
		opt.inScaled = false;
		return getBitmapFromResourceWithoutCache(resourceID, opt);
	}
	
	/**
	 * リソースからビットマップを読み込みキャッシュを使わずに返す
	 * @param resourceID
	 * @param opt
	 * @return Bitmap
	 */
	public static Bitmap getBitmapFromResourceWithoutCache(int resourceID, BitmapFactory.Options opt) {
		return BitmapFactory.decodeResource(
				ContextManager.getInstance().getContext().getResources(),
				resourceID,
				opt);
	}
}
