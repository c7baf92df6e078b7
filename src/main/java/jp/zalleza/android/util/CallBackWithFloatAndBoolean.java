/*
 * Callback interface whose method receives a float together with a boolean flag.
 */
package jp.zalleza.android.util;

public interface CallBackWithFloatAndBoolean{
	/**
	 * callback method
	 */
	public void callback(float data, boolean isCertain); //interface内はpublicのみ
}
