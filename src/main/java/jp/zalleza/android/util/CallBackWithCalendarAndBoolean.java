/*
 * Callback interface whose method receives a Calendar together with a boolean flag.
 */
package jp.zalleza.android.util;

import java.util.Calendar;

public interface CallBackWithCalendarAndBoolean{
	/**
	 * callback method
	 */
	public void callback(Calendar cal, boolean isCertain); //interface内はpublicのみ
}
