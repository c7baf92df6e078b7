/*
 * Generic callback whose method receives values of types T, B and S, in that order.
 */
package jp.zalleza.android.util;

public interface CallBack3<T, B, S> {
	public void callback(T t, B b, S s);
}
