/*
 * Adapts TweenProperty objects to the Tween Engine's TweenAccessor interface by mapping each
 * tween-type code to the matching getters and setters.
 */
package jp.zalleza.gdx.scene2d;

import aurelienribon.tweenengine.TweenAccessor;

public class TweenPropertyHandler implements TweenAccessor<TweenProperty> {

	@Override
	public int getValues(TweenProperty target, int tweenType, float[] returnValues) {
		switch (tweenType) {
		case TweenProperty.TWEEN_X:
			returnValues[0] = target.getX();
			return 1;
		case TweenProperty.TWEEN_Y:
			returnValues[0] = target.getY();
			return 1;
		case TweenProperty.TWEEN_Y_OPACITY:
			returnValues[0] = target.getY();
			returnValues[1] = target.getOpacity();
			return 2;
		case TweenProperty.TWEEN_WIDTH:
			returnValues[0] = target.getWidth();
			return 1;
		case TweenProperty.TWEEN_HEIGHT:
			returnValues[0] = target.getHeight();
			return 1;
		case TweenProperty.TWEEN_OPACITY:
			returnValues[0] = target.getOpacity();
			return 1;
		case TweenProperty.TWEEN_ROTATE:
			returnValues[0] = target.getRotation();
			return 1;
		// Uniform scale is read from the X axis alone, so any Y scale that differs is not part of
		// the start value.
		case TweenProperty.TWEEN_SCALE:
			returnValues[0] = target.getScaleX();
			return 1;
		case TweenProperty.TWEEN_SCALE_X:
			returnValues[0] = target.getScaleX();
			return 1;
		case TweenProperty.TWEEN_SCALE_Y:
			returnValues[0] = target.getScaleY();
			return 1;
		case TweenProperty.TWEEN_MISC_1:
			returnValues[0] = target.getMisc1();
			return 1;
		case TweenProperty.TWEEN_MISC_2:
			returnValues[0] = target.getMisc2();
			return 1;
		case TweenProperty.TWEEN_MISC_3:
			returnValues[0] = target.getMisc3();
			return 1;
		}

		// Unknown types report zero values.
		return 0;
	}

	@Override
	public void setValues(TweenProperty target, int tweenType, float[] newValues) {
		// Unknown types are ignored and change nothing.
		switch (tweenType) {
		case TweenProperty.TWEEN_X:
			target.setX(newValues[0]);
			break;
		case TweenProperty.TWEEN_Y:
			target.setY(newValues[0]);
			break;
		case TweenProperty.TWEEN_Y_OPACITY:
			target.setY(newValues[0]);
			target.setOpacity(newValues[1]);
			break;
		// Width and height changes are followed by layout so the target can update its contents at
		// the new size.
		case TweenProperty.TWEEN_WIDTH:
			target.setWidth(newValues[0]);
			target.layout();
			break;
		case TweenProperty.TWEEN_HEIGHT:
			target.setHeight(newValues[0]);
			target.layout();
			break;
		case TweenProperty.TWEEN_OPACITY:
			target.setOpacity(newValues[0]);
			break;
		case TweenProperty.TWEEN_ROTATE:
			target.setRotation(newValues[0]);
			break;
		case TweenProperty.TWEEN_SCALE:
			target.setScale(newValues[0]);
			break;
		case TweenProperty.TWEEN_SCALE_X:
			target.setScaleX(newValues[0]);
			break;
		case TweenProperty.TWEEN_SCALE_Y:
			target.setScaleY(newValues[0]);
			break;
		case TweenProperty.TWEEN_MISC_1:
			target.setTweenMisc1(newValues[0]);
			break;
		case TweenProperty.TWEEN_MISC_2:
			target.setTweenMisc2(newValues[0]);
			break;
		case TweenProperty.TWEEN_MISC_3:
			target.setTweenMisc3(newValues[0]);
			break;
		}
	}
}
