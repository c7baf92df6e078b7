package jp.zalleza.android.util;

/**
 * Callback carrying a single long value to the listener implementing it.
 */
public interface CallBackWithLong{
	/**
	 * callback method
	 */
	public void callback(long data); //interface内はpublicのみ
}
