/*
 * A scene2d WidgetGroup that is also its own Universal Tween Engine target and accessor, with a
 * hit test that falls back on its own bounds. Start methods fill in defaults and call one of two
 * tweenStarter overloads. These set the ease, callback, delay and repeat, then start the tween on
 * ResourceManager's manager. Values then pass through getValues/setValues to a
 * TweenPropertyHandler. Opacity maps to the actor color's alpha, while the Misc values are always
 * 0.
 */
package jp.zalleza.gdx.scene2d;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.draratro.aclock.control.ResourceManager;

/**
 * スタンダードGroupを拡張したクラス
 * ResizeListener対応と、Tweenとタッチ判定を追加している。 
 * 
 */
public class GroupEx extends WidgetGroup implements TweenAccessor<TweenProperty>, TweenProperty, ResizeListener {
		
	/** スタンダードのサイズからどのくらい大きくするかを示す。数字が大きいほどサイズも大きくなる。 */
	public static final float FONT_RATIO = 1.3f;
	
	/**
	 * The running endless rotation, or null; startRepeatRotate replaces it and stopRepeatRotate
	 * kills it and clears it.
	 */
	Tween repeatTween;
	
	/** TweenPropertyHandler */
	private TweenPropertyHandler tweenHandler = new TweenPropertyHandler();
		
	// 子アクターにヒットしなければ、自身の範囲内かどうかで判定する。
	@Override
	public Actor hit (float x, float y, boolean touchable) {
		// Children are asked first, so a child that is hit wins over the group's own area.
		Actor rtn = super.hit(x, y, touchable);
		
		if (rtn == null) {
			// Only disabled blocks the fallback, so a childrenOnly group can still return itself
			// here; with touchable false, the group's own bounds are not checked.
			if (touchable && Touchable.disabled != this.getTouchable()) {
				// The bounds are in the group's local space, starting at 0,0.
				float left = 0;
				float right = left + this.getWidth();
				float bottom = 0;
				float top = bottom + this.getHeight();
				
				// Edges count as inside: with width 100 and height 50, the point (100, 50) returns
				// this group.
				if (left <= x && x <= right && bottom <= y && y <= top) {
					rtn = this;
				}
			}
		}
		return rtn;
	}
	
	/**
	 * Unlike the override above, this tests in parent coordinates via getX/getY and returns a
	 * boolean; a disabled group is never hit.
	 */
	public boolean hit(float x, float y) {
		boolean rtn = false;

		if (Touchable.disabled != this.getTouchable()) {
			float left = this.getX();
			float right = left + this.getWidth();
			float bottom = this.getY();
			float top = bottom + this.getHeight();
			
			// Example: a group at (10, 20) sized 100 by 50 gives true for (110, 70) and false for
			// (111, 70).
			if (left <= x && x <= right && bottom <= y && y <= top) {
				rtn = true;
			} else {
				rtn = false;
			}
		}
		return rtn;
	}

	public Tween startFadeOut() {
		// Uses no callback, the default duration and ease, and no delay.
		return startFadeOut(null);
	}

	/** フェードアウトTweenをスタート
	 * @param callback 完了時のコールバック
	 * @param delayDuration 開始時の待ち時間
	 * @return Tween
	 */
	public Tween startFadeOut (TweenCallback callback, float delayDuration) {
		return startFadeOut(DEFAULT_FADE_DURATION, callback, GroupEx.DEFAULT_EASE, delayDuration); 
	}

	/** フェードアウトTweenをスタート。ウェイト0秒
	 * @param callback 完了時のコールバック
	 * @return フェードアウトのTween
	 */
	public Tween startFadeOut(TweenCallback callback) {
		return startFadeOut(DEFAULT_FADE_DURATION, callback, GroupEx.DEFAULT_EASE, 0);
	}

	/** フェードアウトTweenをスタート
	 * @param duration 持続時間
	 * @param callback 完了時のコールバック
	 * @param ease イージング
	 * @param delayDruration 開始時の待ち時間
	 * @return フェードアウトのTween
	 */
	public Tween startFadeOut(float duration, TweenCallback callback, TweenEquation ease, float delayDruration) {
		// TWEEN_OPACITY is shared by both fades. Fade-out targets 0 and fade-in targets 1.0.
		return tweenStarter(TWEEN_OPACITY, duration, 0, ease, callback, delayDruration, 0, 0);
	}

	public Tween startFadeIn(TweenCallback callback) {
		return startFadeIn(DEFAULT_FADE_DURATION, callback, GroupEx.DEFAULT_EASE, 0);
	}

	/** フェードインTweenをスタート
	 * @param duration 持続時間
	 * @param callback 完了時のコールバック
	 * @param ease イージング
	 * @param delayDuration 開始時の待ち時間
	 * @return フェードインのTween
	 */
	public Tween startFadeIn(float duration, TweenCallback callback, TweenEquation ease, float delayDuration) {
		return tweenStarter(TWEEN_OPACITY, duration, 1.0f, ease, callback, delayDuration, 0, 0);
	}
	
	/**回転Tweenをスタート
	 * @param duration アニメーション時間(sec)
	 * @param callback　完了時のコールバック
	 * @param toDegree 回転角度
	 * @param delayDuration 開始時の遅延時間(sec)
	 * @return 回転Tween
	 */
	public Tween startRotate(float duration, TweenCallback callback, float toDegree, float delayDuration) {
		// The ease is fixed to Linear.INOUT.
		return tweenStarter(TWEEN_ROTATE, duration, toDegree, Linear.INOUT, callback, delayDuration, 0, 0); 
	}
	
	public void startRepeatRotate(float duration, float toDegree, float repeatDelay) {
		// Killing any earlier repeat first keeps at most one endless rotation that can still be
		// reached.
		stopRepeatRotate();
		// -1 repeats endlessly with repeatDelay between cycles, until stopRepeatRotate kills it.
		repeatTween = tweenStarter(TWEEN_ROTATE, duration, toDegree, Linear.INOUT, null, 0, -1, repeatDelay);
	}

	public void stopRepeatRotate() {
		if (repeatTween != null) {
			repeatTween.kill();
			repeatTween = null;
		}
	}
	
	/** X座標移動Tween
	 * @param duration 移動時間
	 * @param toX 移動先座標
	 * @param ease イージング
	 * @param callback 完了時のコールバック
	 * @param delayDuration　開始時の待ち時間
	 * @return 座標変換Tween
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
		// toVal holds one target per combined value for TWEEN_Y_OPACITY, so this uses the array
		// overload.
		return tweenStarter(TWEEN_Y_OPACITY, duration, toVal, ease, callback, delayDuration, 0, 0);		
	}

	/**
	 * The three Misc values are always 0 and their setters discard input, so Misc tweens change
	 * nothing on this group.
	 */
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
		// This group is its own accessor, so the engine reads and writes values through getValues
		// and setValues below.
		Tween tween = Tween.to(this, tweenPropertyKind, duration)
						.target(toValue);
		// A null ease falls back to DEFAULT_EASE.
		if (ease != null) {
			tween.ease(ease);
		} else {
			tween.ease(DEFAULT_EASE);
		}
		if (callback != null) {
			tween.setCallback(callback);
		}
		// Only positive delays are applied; 0 or less starts the tween right away.
		if (delayDruration > 0) {
			tween.delay(delayDruration);
		}
		// 0 plays once; -1 repeats endlessly, with repeatDelay between cycles.
		if (repeatTime != 0) {
			tween.repeat(repeatTime, repeatDelay);
		}
		// The tween is returned already started on the shared manager, so callers can keep it to
		// kill it later.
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
		// Takes the same steps as the float overload with an array target, so a change to one
		// overload belongs in both.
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
		// Forwards to tweenHandler with the target the engine supplies.
		tweenHandler.setValues(target, tweenType, newValues);
	}

	@Override
	public int getValues(TweenProperty target, int tweenType,
			float[] returnValues) {
		return tweenHandler.getValues(target, tweenType, returnValues);
	}

	@Override
	public void layout() {
		// do nothing

	}
	
	/**
	 * scene2d multiplies a group's alpha into the alpha passed to its children, so a fade here
	 * covers the whole subtree.
	 */
	@Override
	public float getOpacity() {
		// アルファ値で取得する
		Color color = getColor();
		return color.a;
	}

	@Override
	/** アルファ値でOpacityを設定する */
	public void setOpacity(float opacity) {
		// アルファ値で設定する
		Color color = getColor();
		// Only alpha changes; r, g and b are read back from the current color and kept.
		setColor(color.r, color.g, color.b, opacity);
		
	}

	@Override
	public void resized(float screenWidth, float screenHeigh, boolean isVertical) {
		// do nothing
		
	}

}
