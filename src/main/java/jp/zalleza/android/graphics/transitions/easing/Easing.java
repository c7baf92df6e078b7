package jp.zalleza.android.graphics.transitions.easing;

/**
 * <p>
 * Transitionのイージング計算機
 * </p>
 */

public class Easing {
	/**
	 * @param percent
	 *            OBSOLETE
	 * @param currentTime
	 *            経過時間 0から幾何（全体の）時間
	 * @param beginValue
	 *            スタート値
	 * @param changeInValue
	 *            変化量
	 * @param duration
	 *            全体の時間
	 * @return 限りなく0を起点とした値
	 */
	public float calc(float percent, long currentTime, float beginValue, float changeInValue,
			long duration) {
		// The base easing returns 0 for all input, so forward transitions stay at their start
		// value and reverse ones at their end value.
		return 0;
	}

	/**
	 * inかoutかメモ easing->timePercentのイージングが計算された結果の値からそれに対応する時間の割合を返す
	 * 
	 * @param beginValue
	 *            最初のValue
	 * @param changeInValue
	 *            変化量
	 * @param valuePercent
	 *            割合として知りたい途中の値
	 * @param duration
	 *            OBSOLETE
	 * @return　イージングが計算された結果の値からそれに対応する時間の割合
	 */
	public float timePercent(float valuePercent, float beginValue, float changeInValue,
			long duration) {
		float rtn = 0f;
		// Linear inverse. Transition always passes begin 0 and change 1, so this returns
		// valuePercent unchanged; a change of 0 divides by zero.
		rtn = (valuePercent - beginValue) / changeInValue;
		return rtn;
	}
}
