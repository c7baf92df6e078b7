package jp.zalleza.android.graphics.frame;

/**
 * アニメーション時に実行するコールバックを設定するためのインターフェース。
 * @see jp.zalleza.android.graphics.frame.FrameAnimation
 */
public interface FrameAnimationCallBack {
	/**
	 * FrameAnimationのコールバック関数。
	 */
	public void callback();
}
