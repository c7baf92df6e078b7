package jp.zalleza.android.graphics.transitions.easing;

/*
 * t = currentTime
 * b = beginValue
 * c = changeInValue
 * d = duration
 * 
 * 時間が変化値に1.0進むと中間のプロパティの割合
 * 
 * p = percent : 0~1
 * 
 * （時間に対してのプロパティの割合を返す関数）
 * 
 */
public class EaseOutCirc extends Easing {
	@Override
	public float calc(float percent, long currentTime, float beginValue, float changeInValue,
			long duration) {
		// Shifted to t - 1 so the curve runs from 0 at t 0 to 1 at t 1; t 0.5 gives sqrt(0.75),
		// about 0.866.
		float t = (float) currentTime / (float) duration; // Time Percent x
		t -= 1;
		return (float) Math.sqrt(1 - t * t) * changeInValue + beginValue;
	}

	/**
	 * 
	 * y = sqrt( 1 - (x-1) * (x-1) )
	 * 
	 * y^2 = 1 - (x-1)^2
	 * 
	 * (x-1)^2 = 1 - y^2
	 * 
	 * (1-x) = sqrt(1 - Y^2)
	 * 
	 * x = 1 - sqrt(1 - Y^2)
	 */
	@Override
	public float timePercent(float valuePercent, float beginValue, float changeInValue,
			long duration) {
		// f(x) = 1 - sqrt(1 - x^2)
		// x = valuePct;
		// y = timePct;
		float sq = (valuePercent - beginValue) / changeInValue;
		// Inverse of the curve above: 0.866 gives 1 - sqrt(0.25) = 0.5. A fraction above 1 gives
		// NaN.
		return 1 - (float) Math.sqrt(1 - sq * sq);
	}
}
