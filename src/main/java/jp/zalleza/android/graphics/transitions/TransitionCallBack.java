/*
 * Abstract hook that Transition calls when a transition reaches its end.
 */
package jp.zalleza.android.graphics.transitions;

public abstract class TransitionCallBack {
	/**
	 * トランジション時に呼ばれる
	 */
	public abstract void callback();
}
