package jp.zalleza.android.graphics.transitions.easing;

/*
 * t = time : ０～幾何Time
 * b = begin : 開始プロパティValue
 * c = change : 変化量
 * d = duration : 時間
 * 
 * 時間が変化値に1.0進むと中間のプロパティの割合
 * 
 * p = percent : 0~1
 * 
 * （時間に対してのプロパティの割合を返す関数）
 * 
 * 
 * t = ｘ
 * 
 * p => f(ｘ に過去進行したTime)
 * 
 */
public class EaseInQuad extends Easing {

	@Override
	public float calc(float percent, long currentTime, float beginValue, float changeInValue,
			long duration) {
		// Ignores percent and uses time over duration: t 0.5 gives 0.25 when begin is 0 and change
		// is 1.
		float t = (float) currentTime / duration; // Time Percent x
		return changeInValue * t * t + beginValue;
	}

	/**
	 * 
	 * f(ｘ=TimePercent);
	 * 
	 * y = a x ^ 2
	 * 
	 * y / x ^ 2 = a
	 * 
	 * y = cx^2 + b;
	 * 
	 * 
	 */
	@Override
	public float timePercent(float valuePercent, float beginValue, float changeInValue,
			long duration) {
		// Inverse of t squared: 0.25 gives 0.5. A negative fraction gives NaN.
		return (float) Math.sqrt((valuePercent - beginValue) / changeInValue);
	}
}
