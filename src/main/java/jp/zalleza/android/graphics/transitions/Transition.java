/*
 * Animates a set of named float properties over a fixed duration, using an Easing that maps
 * elapsed time to a 0..1 progress. Callers add properties, call one of the start methods, then
 * call step every frame with the current time. step writes each property's current value; once
 * past endTime it clears isAnimate and fires the callback stored under this transition's name.
 * pause and resume shift startTime so progress continues where it stopped, apply drives the same
 * properties from a fraction instead of a clock, and percentFromValue maps a property value back
 * to a time fraction.
 */
package jp.zalleza.android.graphics.transitions;

import java.util.Collection;
import java.util.HashMap;

import jp.zalleza.android.graphics.transitions.easing.Easing;
import jp.zalleza.android.util.LogUtil;

/**
 * <p>
 * TransitionPropertyに比例するTransitionの表現
 * </p>
 */

public class Transition extends LogUtil {
	/**
	 * Key used by step and apply to look up callbacks, so it must match the keys of the callback
	 * maps passed in.
	 */
	public String name = "";
	/**
	 * isAnimate marks an unfinished transition and isRun is cleared by pause;
	 * TransitionContainerImpl steps a transition only when both are true.
	 */
	public boolean isAnimate = false;
	public boolean isRun = false;
	public boolean isApply = false;
	public boolean isReverse = false;

	private long startTime = 0L;
	/**
	 * Elapsed milliseconds captured by pause, then consumed and reset to 0 by resume.
	 */
	private long done = 0L;
	private long duration = 0L;
	/**
	 * Keyed by property name or by an explicit key; adding under an existing key replaces the
	 * earlier property.
	 */
	private HashMap<String, TransitionProperty> properties = new HashMap<String, TransitionProperty>();
	private Easing easing;

	public Transition(String name, long duration, Easing easing) {
		this.name = name;
		this.duration = duration;
		this.easing = easing;
		setIsDebug(false);
	}

	public Transition(Easing easing) {
		this.easing = easing;
	}

	/**
	 * Transitionに対し変形前と変形後プロパティ値を保持するプロパティを追加する
	 * 
	 * @param prop
	 *            TransitionProperty
	 */
	public void addProp(TransitionProperty prop) {
		properties.put(prop.getName(), prop);
	}

	public void addProp(String key, TransitionProperty prop) {
		properties.put(key, prop);
	}

	/**
	 * Transitionに対し変形前と変形後プロパティ値を保持するプロパティを追加する
	 * 
	 * @param key
	 *            プロパティ名
	 * @param from
	 *            変形前プロパティ値
	 * @param to
	 *            変形後プロパティ値
	 */
	public TransitionProperty addProp(String key, float from, float current, float to) {
		TransitionProperty prop = new TransitionProperty(key, from, current, to);
		properties.put(key, prop);
		return prop;
	}

	/**
	 * 既にあるTransitionPropertyのプロパティ値をリセットする
	 * 
	 * @param key
	 *            TansitionPropertyのキー
	 */
	public void propReset(String key, float newStart, float newCurrent, float newEnd) {
		// An unknown key is ignored.
		TransitionProperty prop = properties.get(key);
		if (prop != null) {
			prop.setStart(newStart);
			prop.setCurrent(newCurrent);
			prop.setEnd(newEnd);
		}
	}

	public TransitionProperty[] getProps() {
		Collection<TransitionProperty> c = properties.values();
		return c.toArray(new TransitionProperty[0]);
	}

	public void start(long elapsedTime) {
		startTime = elapsedTime;
		isAnimate = true;
		isRun = true;
	}

	/**
	 * タイムが途中から再開する場合のスタート<br>
	 * <br>
	 * {@code percent}が{@code isReverse = false}であるときの0%は<br>
	 * {@code percent}が{@code isReverse = true}であるときの100%であるということ<br>
	 * 
	 * @param baseTime
	 *            中断されたフレームの中断タイム
	 * @param percent
	 *            再スタートさせる箇所の百分率
	 * @param isReverse
	 *            方向
	 */
	public void start(long baseTime, float percent, boolean isReverse) {
		// The isReverse parameter only picks the offset and leaves the isReverse field unchanged.
		// Example: with duration 1000 and percent 0.3, forward gives startTime = baseTime - 700
		// (70% already elapsed) and reverse gives baseTime - 300.
		long subTime = (long) (duration * percent);
		startTime = baseTime - ((isReverse) ? subTime : duration - subTime);
		isAnimate = true;
		isRun = true;
	}

	public void pause(long now) {
		if (isAnimate) {
			isRun = false;
			// A pause that comes after the end time marks the transition as finished.
			done = now - startTime;
			if (done > duration)
				isAnimate = false;
		}
	}

	public void resume(long now) {
		if (!isRun) {
			isRun = true;
			// Example: started at 1000 and paused at 1400 gives done 400; resuming at 5000 sets
			// startTime to 4600, so progress picks up at 400 ms.
			startTime = now - done;
			done = 0;
		}
		// This is set even when the transition is already running, which re-enables one stopped by
		// clearing isAnimate.
		isAnimate = true;
	}

	/**
	 * @return 終了時間
	 */
	public long endTime() {
		return startTime + duration;
	}

	/**
	 * 経過時間に応じてすべてのTransitionPropertyの現在値を更新する<br>
	 * 終了時間を過ぎた場合はアニメーションを終了し、コールバックを呼ぶ
	 * 
	 * @param elapsedTime
	 *            現在時間
	 * @param callbacks
	 *            アニメーション終了時に呼ばれるコールバック
	 * @param reverseCallbacks
	 *            Reverse用
	 */
	public TransitionProperty[] step(long elapsedTime, HashMap<String, TransitionCallBack> callbacks, HashMap<String, TransitionCallBack> reverseCallbacks) {
		Collection<TransitionProperty> propVals = properties.values();
		// Past the end, every property is set to its value at endTime before isAnimate is cleared
		// and the callback for the current direction fires, so the last frame lands on the end
		// values.
		if (elapsedTime > endTime()) {
			for (TransitionProperty prop : propVals) {
				calcEasing(endTime(), prop, isReverse);
			}
			isAnimate = false;
			if (isReverse) {
				TransitionCallBack cb = reverseCallbacks.get(name);
				if (cb != null)
					cb.callback();
			} else {
				TransitionCallBack cb = callbacks.get(name);
				if (cb != null)
					cb.callback();
			}
		} else {
			for (TransitionProperty prop : propVals) {
				calcEasing(elapsedTime, prop, isReverse);
			}
		}
		// A new array is returned on each call, but the properties inside are the live objects
		// just updated.
		return propVals.toArray(new TransitionProperty[0]);
	}

	/**
	 * Easingを区間0~1で計算する
	 * 
	 * @param now
	 *            現在時間
	 * @param prop
	 *            プロパティ
	 */
	public void calcEasing(long now, TransitionProperty prop, boolean isReverse) {
		float startVal = prop.getStart();
		float endVal = prop.getEnd();
		long elapsed = now - startTime;
		// Times before startTime clamp to progress 0.
		elapsed = elapsed < 0 ? 0 : elapsed;
		float p = (float) elapsed / duration;
		// Easingは 引数（経過時間割合、今の時間、開始値、変化量、全体の時間）
		float pos = easing.calc(p, elapsed, 0f, 1f, duration);
		if (isReverse) {
			float reversedPos = 1f - pos;
		}
		// Reverse runs from end back to start: with start 0, end 100 and eased pos 0.25, current
		// becomes 75 instead of 25.
		if (isReverse)
			prop.setCurrent(endVal - ((endVal - startVal) * pos));
		else
			prop.setCurrent(startVal + ((endVal - startVal) * pos));
	}

	/**
	 * 割合に応じてTransitionPropertyの現在値を更新する
	 * 
	 * @param percent
	 *            変形量 0.0で最初, 1.0で最後
	 * @param callbacks
	 *            Transitionのcallback
	 * @param reverseCallbacks
	 *            Transitionのreverseコールバック
	 */
	public TransitionProperty[] apply(float percent, HashMap<String, TransitionCallBack> callbacks, HashMap<String, TransitionCallBack> reverseCallbacks) {
		Collection<TransitionProperty> propVals = properties.values();
		// Only a value strictly above 1 counts as finished, while 0 and below count as rewound;
		// exactly 1 takes the middle branch and fires no callback.
		if (percent > 1f) {
			for (TransitionProperty prop : propVals) {
				calcEasing(1, prop);
			}
			TransitionCallBack cb = callbacks.get(name);
			if (cb != null)
				cb.callback();
		} else if (percent <= 0f) {
			for (TransitionProperty prop : propVals) {
				calcEasing(0, prop);
			}
			TransitionCallBack cb = reverseCallbacks.get(name);
			if (cb != null)
				cb.callback();
		} else {
			for (TransitionProperty prop : propVals) {
				calcEasing(percent, prop);
			}
		}
		return propVals.toArray(new TransitionProperty[0]);
	}

	/**
	 * Easingを区間0~1で計算する
	 * 
	 * @param percent
	 *            経過時間の割合
	 * @param prop
	 *            プロパティ
	 */
	public void calcEasing(float percent, TransitionProperty prop) {
		float startVal = prop.getStart();
		float endVal = prop.getEnd();
		// The fraction is turned into milliseconds so that easings reading currentTime rather than
		// percent still get a matching time.
		long time = (long) (duration * percent);
		// Easingは 引数（経過時間割合、今の時間、開始値、変化量、全体の時間）
		float pos = easing.calc(percent, time, 0f, 1f, duration);
		prop.setCurrent(startVal + ((endVal - startVal) * pos));
	}

	/**
	 * Transition のPropertyのvalのパーセントを計算し返す<br>
	 * 進む方向のトランジションしか計算しない
	 * 
	 * @param propKey
	 * @param val
	 * @return -1はプロパティが見つからない場合
	 */
	public float percentFromValue(String propKey, float val) {
		// Returns -1 when propKey is not registered.
		float rtn = -1f;
		TransitionProperty prop = properties.get(propKey);
		if (prop != null) {
			rtn = percentFromValue(val, prop);
		}
		return rtn;
	}

	/**
	 * Transition のPropertyのvalのパーセントを計算し返す<br>
	 * 進む方向前の値で
	 * 
	 * @param val
	 *            トランジションの途中の値
	 * @param prop
	 *            TransitionProperty
	 */
	public float percentFromValue(float val, TransitionProperty prop) {
		float rtn = -1f;
		float startVal = prop.getStart();
		float endVal = prop.getEnd();
		// Example: start 0, end 200 and val 50 give valuePercent 0.25, which the easing's
		// timePercent maps back to a time fraction (0.25 for Linear).
		float valuePercent = (val - startVal) / (endVal - startVal);
		rtn = easing.timePercent(valuePercent, 0f, 1f, duration);
		return rtn;

	}

	// getter setter===================================================

	/** GetDuration */
	public long getDuration() {
		return duration;
	}

	/** SetDuration */
	public void setDuration(long duration) {
		this.duration = duration;
	}
}
