/*
 * Linear easing: calc scales the given percent directly and ignores currentTime and duration,
 * while timePercent is its exact inverse; for example, value 0.4 with begin 0 and change 1 maps
 * back to 0.4.
 */
package jp.zalleza.android.graphics.transitions.easing;

/**
 * class: Linear
 */

public class Linear extends Easing {
	@Override
	public float calc(float percent, long currentTime, float beginValue, float changeInValue,
			long duration) {
		return beginValue + (percent * changeInValue);
	}

	@Override
	public float timePercent(float valuePercent, float beginValue, float changeInValue,
			long duration) {
		return (valuePercent - beginValue) / changeInValue;
	}
}
