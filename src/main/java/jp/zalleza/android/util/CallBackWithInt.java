package jp.zalleza.android.util;

/**
 * Callback carrying a single int value to the listener implementing it.
 */
public interface CallBackWithInt{
	/**
	 * callback method
	 */
	public void callback(int data); //interface内はpublicのみ
}
