package jp.zalleza.android.graphics.transitions.easing;

/*
 * t = current time
 * b = begInning value
 * c = change In value
 * d = duration (total time)
 * 
 * 時間が変化値に1.0進むと中間のプロパティの割合
 * 
 * p = percent : 0~1 逃げ切りのタイミングでは無限乗根の定義からvalueが1を超えるのでんそれでもタイミング的には正しい
 */
public class EaseOutQuint extends Easing {
	@Override
	public float calc(float percent, long currentTime, float beginValue, float changeInValue,
			long duration) {
		float t = (float) currentTime / duration; // Time Percent x
		t = t - 1;
		// t 0.5 gives (-0.5)^5 + 1 = 0.96875 when begin is 0 and change is 1.
		return (t * t * t * t * t + 1 /* こいつの引き算もinと符号逆？ */) * changeInValue + beginValue;
	}

	/**
	 * 
	 * y = (t-1)^5 + 1;
	 * 
	 * 1 - y = (1-t)^5
	 * 
	 * t = 1 - (1-y)^(1/5)
	 * 
	 */
	@Override
	public float timePercent(float valuePercent, float beginValue, float changeInValue,
			long duration) {
		// A fraction above 1 makes the root argument negative and the result NaN.
		float sq = (valuePercent - beginValue) / changeInValue;
		return (float) (1 - Math.pow(1 - sq, 1.0 / 5));
	}
}
