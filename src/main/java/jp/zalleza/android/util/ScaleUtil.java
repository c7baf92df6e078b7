/*
 * Converts layout values designed for a 1080×1920 screen into device pixels. The value is
 * multiplied by the ratio of the real width or height to the reference size, and the int overloads
 * round the result. When no DisplayMetrics are available, every ratio is 1.0.
 */
package jp.zalleza.android.util;

import android.util.DisplayMetrics;

public class ScaleUtil {
	public final static float POSITION_DEFAULT_WIDTH  = 1080.0f;
	public final static float POSITION_DEFAULT_HEIGHT = 1920.0f;

	public final static float DEFAULT_WIDTH  = 1080.0f;
	public final static float DEFAULT_HEIGHT = 1920.0f;

	public ScaleUtil() {
	}
	
	/**
	 * Example: on a 720-pixel-wide screen the ratio is 720/1080 ≈ 0.667, so xs(300) = round(200.0)
	 * = 200.
	 */
	public static int xs(int varValue) {
		return Math.round(xs((float) varValue));
	}
	
	public static float xs(float varValue) {
		return (positionXScale() * varValue);
	}

	public static int vxs(int varValue) {
		return Math.round(vxs((float) varValue));
	}

	public static float vxs(float varValue) {
		return (xScale() * varValue);
	}

	/**
	 * Uses yScale; on a 2560-pixel-tall screen the ratio is 2560/1920 ≈ 1.333, so ys(90) = 120.
	 */
	public static int ys(int varValue) {
		return Math.round(ys((float) varValue));
	}
	
	public static float ys(float varValue) {
		return (yScale() * varValue);
	}
	
	public static float positionXScale() {
		DisplayMetrics dm = DisplayInfo.getInstance().getMetrics();

		return dm != null ? (float) dm.widthPixels  / POSITION_DEFAULT_WIDTH  : 1.0f;
	}
	
	public static float positionYScale() {
		DisplayMetrics dm = DisplayInfo.getInstance().getMetrics();
		return dm != null ? (float) dm.heightPixels / POSITION_DEFAULT_HEIGHT : 1.0f;
	}

	public static float xScale() {
		DisplayMetrics dm = DisplayInfo.getInstance().getMetrics();

		if(dm == null) return 1.0f;

		if (dm.density > 1.5) {
			return (float) dm.widthPixels  / DEFAULT_WIDTH;
		} else {
			return (float) dm.widthPixels  / DEFAULT_WIDTH;
		}
	}

	public static float yScale() {
		DisplayMetrics dm = DisplayInfo.getInstance().getMetrics();
		return dm != null ? (float) dm.heightPixels / DEFAULT_HEIGHT : 1.0f;
	}

}
