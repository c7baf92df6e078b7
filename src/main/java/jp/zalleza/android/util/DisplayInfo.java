package jp.zalleza.android.util;

import android.util.DisplayMetrics;

/**
 *	画面の情報を保持する
 */
public class DisplayInfo {

	private static DisplayInfo instance = new DisplayInfo();

	/**
	 * Null until setMetrics runs. Height and width then return 0, while density and dpToPixel
	 * throw NullPointerException.
	 */
	private DisplayMetrics metrics;

	private DisplayInfo(){
		// not to do anything
	}

	/**
	 * シングルトンインスタンス取得
	 * @return instance 自身のインスタンス
	 */
	public static DisplayInfo getInstance() {
		return instance;
	}

	/**
	 * 高さを返す
	 * @return 高さ
	 */
	public int heightPixels() {
		return (metrics != null) ? metrics.heightPixels : 0;
	}

	/**
	 * 幅を返す
	 * @return 幅
	 */
	public int widthPixels() {
		return (metrics != null) ? metrics.widthPixels : 0;
	}

	/**
	 * 画面density を返す
	 * @return density 画面のdensity
	 */
	public float density() {
		return metrics.density;
	}

	/**
	 * dp値からピクセル値を求める
	 * @param dp dp値
	 * @return ピクセル値
	 */
	public int dpToPixel(int dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel for non-negative dp, so 10dp at
		// density 1.5 gives 15.
		return (int) (dp * metrics.density + 0.5f);
	}

	/**
	 * getter
	 * @return metrics
	 */
	public DisplayMetrics getMetrics() {
		return metrics;
	}

	/**
	 * setter
	 * @param metrics
	 */
	public void setMetrics(DisplayMetrics metrics) {
		this.metrics = metrics;
	}
}
