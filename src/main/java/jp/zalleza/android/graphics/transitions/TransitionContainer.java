package jp.zalleza.android.graphics.transitions;

import java.util.HashMap;

public interface TransitionContainer {

	/**
	 * Interface fields are implicitly public static final, so these maps are shared by all
	 * implementers; TransitionContainerImpl declares instance maps with the same names that hide
	 * them.
	 */
	final HashMap<String, Transition> transitions = new HashMap<String, Transition>();
	final HashMap<String, TransitionCallBack> transitionCallBacks = new HashMap<String, TransitionCallBack>();

	/**
	 * Transitionをスタートする
	 * 
	 * @param key
	 *            String
	 */
	public void startTransition(String key);

	/**
	 * @param key
	 *            String
	 * @param startTime
	 *            対応するTransitionの開始時間
	 */
	public void startTransition(String key, long startTime);

	/**
	 * すべてのトランジションを停止する
	 */
	public void stopAllTransitions();

	/**
	 * Transitionを止める
	 * 
	 * @param key
	 *            Stringでのキー
	 */
	public void stopTransition(String key);

	/**
	 * Transitionを毎フレーム更新してもらう
	 * 
	 * @param now
	 *            現在時刻
	 */
	public void updateTransition(long now);

	/**
	 * Transitionの開始時のプロパティを格納する関数
	 */
	public void setTransitionPropStart(String transitionName, TransitionProperty[] props);
	
	/**
	 * 毎フレームトランジションが呼び出す更新する関数
	 * @param props
	 */
	public void setTransitionStep(TransitionProperty[] props);

	/**
	 * トランジションが進んでいるときにTransitionに対する親の状態を割合をもとに知る
	 * 
	 * @param transitionKey
	 *            トランジションのキー
	 * @param propName
	 *            プロパティ名
	 * @param val
	 *            トランジションの計算途中にある値
	 */
	public float getTransitionElaspedPercent(String transitionKey, String propName, float val);
}
