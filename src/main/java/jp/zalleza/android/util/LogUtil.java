/*
 * Wraps android.util.Log with a fixed tag and a debug switch: the dLog and dTimeLog methods print
 * only while isDebug is true, and the eLog methods always print.
 */
package jp.zalleza.android.util;

import android.util.Log;

public class LogUtil {
	
	private boolean isDebug = true;
	private String TAG = "";
	
	public LogUtil() {
		// Class.toString yields "class " plus the fully qualified name, and that string becomes
		// the tag.
		TAG = this.getClass().toString();
	}
	
	public LogUtil(Object obj) {
		TAG = obj.getClass().toString();
	}

	public void dLog(String str) {
		if (isDebug) {
			Log.d(TAG, str);
		}
	}
	
	/**
	 * Varargs are joined by StringUtil.strJoin and then routed through dLog(String), so the same
	 * debug check applies.
	 */
	public void dLog (Object... str) {
		dLog(StringUtil.strJoin(str));
	}
	
	public void dLog (String str, Throwable thr) {
		if (isDebug) {
			Log.d(TAG, str, thr);
		}
	}
	
	public void eLog (String str, Exception thr) {
		Log.e(TAG, str, thr);
	}
	
	public void eLog (String str, Throwable thr) {
		Log.e(TAG, str, thr);
	}
	
	public void eLog (Object... str) {
		Log.e(TAG, StringUtil.strJoin(str));
	}
	
	public void dTimeLog(String str) {
		if (isDebug) {
			Log.d(TAG, str + " [ Time : " + System.currentTimeMillis() + " ]");
		}
	}
	
	public boolean getIsDebug() {
		return isDebug;
	}
	
	public void setIsDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

}
