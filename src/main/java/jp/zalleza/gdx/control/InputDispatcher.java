/*
 * Receives gesture and back-key events and runs Universal Tween Engine tweens that use this object
 * as both their target and their accessor. Every gesture handler returns false, so each event is
 * reported as not handled. Each start method fills in defaults and calls one of two tweenStarter
 * overloads. These set the ease, callback, delay and repeat, then start the tween on the manager
 * from ResourceManager. Tween values pass through getValues/setValues to a TweenPropertyHandler,
 * while the TweenProperty getters here return 0 and the setters ignore their input.
 */
package jp.zalleza.gdx.control;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.math.Vector2;
import com.draratro.aclock.control.ResourceManager;

import jp.zalleza.gdx.scene2d.TweenProperty;
import jp.zalleza.gdx.scene2d.TweenPropertyHandler;

/** イベントディスパッチを行うクラス
 * 
 * 
 */
public class InputDispatcher implements TweenAccessor<TweenProperty>, TweenProperty, GestureDetectorEx.GestureListenerEx {

	/**
	 * Holds the endless rotation from startRepeatRotate, or null when none is running.
	 */
	Tween repeatTween;
	
	/** TweenPropertyHandler */
	private TweenPropertyHandler tweenHandler = new TweenPropertyHandler();

	/**
	 * Each gesture callback in this class returns false, which tells libGDX's GestureDetector that
	 * the event was not handled.
	 */
	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		return false;
	}


	/**
	 * For the BACK key, this result becomes GestureDetectorEx.keyUp's return value, so false
	 * leaves the key unconsumed.
	 */
	@Override
	public boolean backKeyUp() {
		return false;
	}


	@Override
	public boolean tap(float x, float y, int count, int button) {
		return false;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		return false;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
		return false;
	}

	@Override
	public void pinchStop() {
		
	}

	/** フェードアウトTweenをスタート
	 * 
	 * @return
	 */
	public Tween startFadeOut() {
		// Uses no callback, the default duration and ease, and no delay.
		return startFadeOut(null);
	}

	/** フェードアウトTweenをスタート
	 * @param callback 終了時コールバック
	 * @param delayDuration 開始時の遅延時間(sec)
	 * @return
	 */
	public Tween startFadeOut (TweenCallback callback, float delayDuration) {
		return startFadeOut(DEFAULT_FADE_DURATION, callback, DEFAULT_EASE, delayDuration); 
	}

	/** フェードアウトTweenをスタート
	 * @param callback 終了時コールバック
	 * @return
	 */
	public Tween startFadeOut(TweenCallback callback) {
		return startFadeOut(DEFAULT_FADE_DURATION, callback, DEFAULT_EASE, 0);
	}

	/** フェードアウトTweenをスタート
	 * @param duration アニメーション時間(sec)
	 * @param callback 終了時コールバック
	 * @param delayDuration 開始時の遅延時間(sec)
	 * @param ease 再生方法
	 * @return フェードアウトTween
	 */
	public Tween startFadeOut(float duration, TweenCallback callback, TweenEquation ease, float delayDruration) {
		// TWEEN_OPACITY is shared by both fades. Fade-out targets 0 and fade-in targets 1.0.
		return tweenStarter(TWEEN_OPACITY, duration, 0, ease, callback, delayDruration, 0, 0);
	}

	/**
	 * Trace: startFadeIn(cb) becomes tweenStarter(TWEEN_OPACITY, DEFAULT_FADE_DURATION, 1.0f,
	 * DEFAULT_EASE, cb, 0, 0, 0), so it starts at once and plays one time.
	 */
	public Tween startFadeIn(TweenCallback callback) {
		return startFadeIn(DEFAULT_FADE_DURATION, callback, DEFAULT_EASE, 0);
	}

	/** フェードインTweenをスタート
	 * @param duration
	 * @param callback
	 * @param ease
	 * @param delayDuration
	 */
	public Tween startFadeIn(float duration, TweenCallback callback, TweenEquation ease, float delayDuration) {
		return tweenStarter(TWEEN_OPACITY, duration, 1.0f, ease, callback, delayDuration, 0, 0);
	}
	
	/**回転Tweenをスタート
	 * @param duration アニメーション時間(sec)
	 * @param toDegree 回転角度
	 * @param delayDuration 開始時の遅延時間(sec)
	 * @return 回転Tween
	 */
	public Tween startRotate(float duration, TweenCallback callback, float toDegree, float delayDuration) {
		// The ease is fixed to Linear.INOUT, and callers cannot choose another.
		return tweenStarter(TWEEN_ROTATE, duration, toDegree, Linear.INOUT, callback, delayDuration, 0, 0); 
	}
	
	/** 回転Tweenをスタート
	 * @param duration
	 * @param toDegree
	 * @param repeatDelay
	 */
	public void startRepeatRotate(float duration, float toDegree, float repeatDelay) {
		// Killing any earlier repeat first keeps at most one endless rotation; otherwise the old
		// tween would lose its only reference and keep running.
		stopRepeatRotate();
		// A repeat count of -1 is the Tween Engine's endless repeat, with repeatDelay seconds
		// between cycles; there is no callback and no start delay.
		repeatTween = tweenStarter(TWEEN_ROTATE, duration, toDegree, Linear.INOUT, null, 0, -1, repeatDelay);
	}

	public void stopRepeatRotate() {
		if (repeatTween != null) {
			repeatTween.kill();
			// Clearing the field makes a second stop call do nothing.
			repeatTween = null;
		}
	}

	/** X座標移動Tween
	 * @param duration
	 * @param toX
	 * @param ease
	 * @param callback
	 * @param delayDuration
	 * @return
	 */
	public Tween startXTween(float duration, float toX, TweenEquation ease, TweenCallback callback, float delayDuration) {
		return tweenStarter(TWEEN_X, duration, toX, ease, callback, delayDuration, 0, 0);
	}

	public Tween startYTween(float duration, float toY, TweenEquation ease, TweenCallback callback, float delayDuration) {
		return tweenStarter(TWEEN_Y, duration, toY, ease, callback, delayDuration, 0, 0);
	}

	public Tween startWidthTween (float duration, float toWidth, TweenEquation ease, TweenCallback callback, float delayDuration) {
		return tweenStarter(TWEEN_WIDTH, duration, toWidth, ease, callback, delayDuration, 0, 0);				
	}
	
	public Tween startHeightTween (float duration, float toHeight, TweenEquation ease, TweenCallback callback, float delayDuration) {
		return tweenStarter(TWEEN_HEIGHT, duration, toHeight, ease, callback, delayDuration, 0, 0);		
	}
	
	public Tween startY_OpacityTween (float duration, float[] toVal, TweenEquation ease, TweenCallback callback, float delayDuration) {
		// toVal holds one target per combined value, so this goes to the array overload; the
		// engine takes the count from getValues for this tween type.
		return tweenStarter(TWEEN_Y_OPACITY, duration, toVal, ease, callback, delayDuration, 0, 0);		
	}
	
	/** TweenEngineのTweenstarter（単純なもの）。
	 * @param tweenPropertyKind
	 * @param duration
	 * @param toValue
	 * @param ease
	 * @param callback
	 * @param delayDruration
	 * @param repeatTime
	 * @param repeatDelay
	 */
	public Tween tweenStarter(int tweenPropertyKind, float duration, float toValue, TweenEquation ease, TweenCallback callback,
			float delayDruration, int repeatTime, float repeatDelay) {
		// Because this object implements TweenAccessor, the engine reads and writes values for it
		// through getValues and setValues below.
		Tween tween = Tween.to(this, tweenPropertyKind, duration)
						.target(toValue);
		if (ease != null) {
			tween.ease(ease);
		} else {
			// A null ease falls back to DEFAULT_EASE, so every tween has an easing.
			tween.ease(DEFAULT_EASE);
		}
		if (callback != null) {
			tween.setCallback(callback);
		}
		// Only positive delays are applied; 0 or a negative value starts the tween right away.
		if (delayDruration > 0) {
			tween.delay(delayDruration);
		}
		// 0 means the tween plays once; any other count, such as -1 for endless, repeats with
		// repeatDelay between cycles.
		if (repeatTime != 0) {
			tween.repeat(repeatTime, repeatDelay);
		}
		// The tween advances only as the shared manager is updated; it is returned already
		// started, so callers can keep it to kill it later.
		tween.start(ResourceManager.getInstance().getTweenManager());
		return tween;
	}

	/** TweenEngineのTweenstarter（複数の値を動かすもの）
	 * @param tweenPropertyKind
	 * @param duration
	 * @param toValue
	 * @param ease
	 * @param callback
	 * @param delayDuration
	 * @param repeatTime
	 * @param repeatDelay
	 * @return イージングエフェクトTween
	 */
	public Tween tweenStarter(int tweenPropertyKind, float duration, float[] toValue, TweenEquation ease, TweenCallback callback,
			float delayDuration, int repeatTime, float repeatDelay) {
		// Takes the same steps as the float overload; only the target is an array, so a change to
		// one overload belongs in both.
		Tween tween = Tween.to(this, tweenPropertyKind, duration)
						.target(toValue);
		if (ease != null) {
			tween.ease(ease);
		} else {
			tween.ease(DEFAULT_EASE);
		}
		if (callback != null) {
			tween.setCallback(callback);
		}
		if (delayDuration > 0) {
			tween.delay(delayDuration);
		}
		if (repeatTime != 0) {
			tween.repeat(repeatTime, repeatDelay);
		}
		tween.start(ResourceManager.getInstance().getTweenManager());
		return tween;		
	}
	
		
	@Override
	public void setValues(TweenProperty target, int tweenType, float[] newValues) {
		// Both accessor methods forward to tweenHandler, passing the target the engine supplies.
		tweenHandler.setValues(target, tweenType, newValues);
	}

	@Override
	public int getValues(TweenProperty target, int tweenType,
			float[] returnValues) {
		return tweenHandler.getValues(target, tweenType, returnValues);
	}

	/**
	 * Each TweenProperty getter here returns 0 and each setter below ignores its value, so this
	 * object keeps no animated state of its own.
	 */
	@Override
	public float getX() {
			return 0;
	}

	@Override
	public float getY() {
			return 0;
	}

	@Override
	public float getWidth() {
			return 0;
	}

	@Override
	public float getHeight() {
			return 0;
	}

	@Override
	public float getOpacity() {
			return 0;
	}

	@Override
	public float getRotation() {
			return 0;
	}

	@Override
	public float getMisc1() {
			return 0;
	}

	@Override
	public float getMisc2() {
			return 0;
	}

	@Override
	public float getMisc3() {
			return 0;
	}
	
	

	@Override
	public void setX(float x) {
			// do nothing

	}

	@Override
	public void setY(float y) {
			// do nothing

	}

	@Override
	public void setWidth(float width) {
			// do nothing
		
	}

	@Override
	public void setHeight(float height) {
			// do nothing

	}

	@Override
	public void setOpacity(float opacity) {
			// do nothing
	}

	@Override
	public void setRotation(float rotatation) {
			// do nothing

		
	}

	@Override
	public void setTweenMisc1(float val) {
			// do nothing

	}

	@Override
	public void setTweenMisc2(float val) {
			// do nothing

		
	}

	@Override
	public void setTweenMisc3(float val) {
			// do nothing

	}

	@Override
	public void layout() {
			// do nothing

	}

	@Override
	public float getScaleX() {
		return 0;
	}

	@Override
	public float getScaleY() {
		return 0;
	}

	@Override
	public void setScale(float val) {
		
	}

	@Override
	public void setScaleY(float val) {
		
	}

	@Override
	public void setScaleX(float val) {
		
	}

}
