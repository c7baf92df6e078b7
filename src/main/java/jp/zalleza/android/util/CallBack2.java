/*
 * Generic callback whose method receives values of types T and B, in that order.
 */
package jp.zalleza.android.util;

public interface CallBack2<T, B> {
	public void callback(T t, B b);
}
