package jp.zalleza.android.util;

/**
 * Callback taking no arguments, invoked when the awaited work completes.
 */
public interface CallBack{
	/**
	 * callback method
	 */
	public void callback(); //interface内はpublicのみ
}
