/*
 * Generic callback whose method receives a single value of type T.
 */
package jp.zalleza.android.util;

public interface CallBack1<T>{
	public void callback(T t);
}
