/*
 * Callback interface whose single method receives one Calendar value.
 */
package jp.zalleza.android.util;

import java.util.Calendar;

public interface CallBackWithCalendar{
	/**
	 * callback method
	 */
	public void callback(Calendar cal); //interface内はpublicのみ
}
