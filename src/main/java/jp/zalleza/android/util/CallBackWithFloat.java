package jp.zalleza.android.util;

/**
 * Callback carrying one float value to the listener implementing it.
 */
public interface CallBackWithFloat{
	/**
	 * callback method
	 */
	public void callback(float data); //interface内はpublicのみ
}
