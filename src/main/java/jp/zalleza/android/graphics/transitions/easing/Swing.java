/*
 * Half-cosine easing that starts and ends slowly: calc maps percent 0 to 0 and 0.5 to 0.5, and
 * timePercent inverts it with acos, so value 0.5 returns time 0.5.
 */
package jp.zalleza.android.graphics.transitions.easing;

/**
 * class: Swing
 */

public class Swing extends Easing {
	@Override
	public float calc(float percent, long currentTime, float beginValue, float changeInValue,
			long duration) {
		return (float) (-Math.cos(percent * Math.PI) / 2f + 0.5f) * changeInValue + beginValue;
	}

	@Override
	public float timePercent(float valuePercent, float beginValue, float changeInValue,
			long duration) {
		float sq = (valuePercent - beginValue) / changeInValue;
		double acos = Math.acos((sq - 0.5) * 2.0 * -1.0);
		return (float) (acos / Math.PI);
	}
}
