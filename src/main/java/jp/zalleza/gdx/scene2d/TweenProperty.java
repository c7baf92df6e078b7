/*
 * Declares the values an object exposes to the Universal Tween Engine, together with integer
 * tween-type codes and default fade settings. TweenPropertyHandler maps each code to these getters
 * and setters, so a new animatable value needs a code here, accessor methods and a case in both
 * handler methods.
 */
package jp.zalleza.gdx.scene2d;

import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.equations.Linear;

public interface TweenProperty {

	public static final float DEFAULT_FADE_DURATION = 0.8f;
	public static final TweenEquation DEFAULT_EASE = Linear.INOUT;

	public static final int TWEEN_X = 0;
	public static final int TWEEN_Y = 1;
	public static final int TWEEN_WIDTH = 2;
	public static final int TWEEN_HEIGHT = 3;
	public static final int TWEEN_OPACITY = 4;

	public static final int TWEEN_ROTATE = 5;
	public static final int TWEEN_SCALE = 6;
	public static final int TWEEN_SCALE_X = 7;
	public static final int TWEEN_SCALE_Y = 8;

	/**
	 * A combined type that tweens Y and opacity together, so its handler cases move two values.
	 */
	public static final int TWEEN_Y_OPACITY = 14;

	/**
	 * Spare codes reached through the misc getters and setters below.
	 */
	public static final int TWEEN_MISC_1 = 100;
	public static final int TWEEN_MISC_2 = 200;
	public static final int TWEEN_MISC_3 = 300;

	public static final float OPACITY_MIN = 0;
	public static final float OPACITY_MAX = 1;

	public float getX();

	public void setX(float x);

	public float getY();

	public void setY(float y);

	public float getWidth();

	public void setWidth(float width);

	public float getHeight();

	public void setHeight(float height);

	/**
	 * The handler calls this after a width or height change.
	 */
	public void layout();

	public float getOpacity();

	public void setOpacity(float op);

	public float getRotation();

	public void setRotation(float rot);

	public float getScaleX();

	public float getScaleY();

	public void setScale(float scale);

	public void setScaleX(float scaleX);

	public void setScaleY(float scaleY);

	public float getMisc1();

	public void setTweenMisc1(float val);

	public float getMisc2();

	public void setTweenMisc2(float val);

	public float getMisc3();

	public void setTweenMisc3(float val);
}
