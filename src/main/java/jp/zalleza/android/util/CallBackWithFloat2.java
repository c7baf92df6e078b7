package jp.zalleza.android.util;

/**
 * Callback carrying a pair of floats named x and y.
 */
public interface CallBackWithFloat2{
	/**
	 * callback method
	 */
	public void callback(float x, float y); //interface内はpublicのみ
}
