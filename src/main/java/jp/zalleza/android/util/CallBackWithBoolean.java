package jp.zalleza.android.util;

/**
 * Callback carrying a single boolean result to the listener implementing it.
 */
public interface CallBackWithBoolean{
	/**
	 * callback method
	 */
	public void callback(boolean b); //interface内はpublicのみ
}
