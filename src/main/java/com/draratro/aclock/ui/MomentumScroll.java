/*
 * Keeps the last two scroll movements per axis with their timestamps and turns them into a
 * momentum value. Callers feed touch deltas through put(now, dx, dy). Each later updateDx or
 * updateDy call derives a rate from the stored pair, extrapolates it over the time since the
 * newest sample, clamps it to ±200 and stores the result as the newest sample. Later calls
 * therefore build on earlier outputs rather than on raw input.
 */
package com.draratro.aclock.ui;

import jp.zalleza.android.util.LogUtil;

/**
 * スクロールの勢い(速度)を保持するクラス
 */
public class MomentumScroll extends LogUtil {
	class TimeValuePair {
		public long time = 0;
		public float value = 0.0f;
		public void set(long time, float value) {
			this.time = time;
			this.value = value;
		}
	}

	public static final int MOMENT_CACHE_LEN = 2; // 記録しておく移動量の数
	public static final float REDUCE_RATIO = 1.9f;  // 反映させる移動量の割合

	public static final float SCROLL_MOMENT_MAX = 200.0f;
	public static final float SCROLL_MOMENT_X_MAX = 200.0f;

	/**
	 * Oldest sample sits at index 0 and the newest at MOMENT_CACHE_LEN - 1; entries are
	 * overwritten in place, never replaced.
	 */
	private  TimeValuePair [] dxArray = new TimeValuePair[MOMENT_CACHE_LEN];
	private  TimeValuePair [] dyArray = new TimeValuePair[MOMENT_CACHE_LEN];

	public MomentumScroll() {
		setIsDebug(false);

		for (int i = 0; i < MOMENT_CACHE_LEN; i++) {
			dxArray[i] = new TimeValuePair();
			dyArray[i] = new TimeValuePair();
		}
	}

	/**
	 * 移動量を配列に追加する
	 */
	public void put(long now, float dx, float dy) {
		dLog("put dx ", dx," now ", now);
		// Copies each value one slot toward index 0, dropping the oldest, then writes the new
		// sample into the last slot.
		for (int i = 1; i < MOMENT_CACHE_LEN; i++){
			dxArray[i - 1].set(dxArray[i].time, dxArray[i].value);
			dyArray[i - 1].set(dyArray[i].time, dyArray[i].value);
		}
		dxArray[MOMENT_CACHE_LEN - 1].set(now, dx);
		dyArray[MOMENT_CACHE_LEN - 1].set(now, dy);
	}
	public void put(TimeValuePair [] tvArrays, long now, float val) {
		dLog("put2 dy ", val," now ", now);
		for (int i = 1; i < MOMENT_CACHE_LEN; i++){
			tvArrays[i - 1].set(tvArrays[i].time, tvArrays[i].value);
		}
		tvArrays[MOMENT_CACHE_LEN - 1].set(now, val);
	}

	/**
	 * 現在の移動量を計算する．
	 */
	public float updateDx(long now) {
		float nowDxPerTime = getScrollAvarage(dxArray);

		// Example: a rate of 0.25 per time unit, 16 units since the newest sample, times 1.9 gives
		// 7.6, well inside the clamp.
		float nowDx = nowDxPerTime * (float)(now - dxArray[MOMENT_CACHE_LEN - 1].time) * REDUCE_RATIO;

		if(nowDx > SCROLL_MOMENT_X_MAX)
			nowDx = SCROLL_MOMENT_X_MAX;
		else if(nowDx < -SCROLL_MOMENT_X_MAX)
			nowDx = -SCROLL_MOMENT_X_MAX;

		put(dxArray, now, nowDx);
		dLog("updateDx ", nowDx," now ", now);
		return nowDx;
	}
	public float updateDy(long now) {
		float nowDyPerTime = getScrollAvarage(dyArray);

		float nowDy = nowDyPerTime * (float)(now - dyArray[MOMENT_CACHE_LEN - 1].time) * REDUCE_RATIO;

		if(nowDy > SCROLL_MOMENT_MAX)
			nowDy = SCROLL_MOMENT_MAX;
		else if(nowDy < -SCROLL_MOMENT_MAX)
			nowDy = -SCROLL_MOMENT_MAX;

		put(dyArray, now, nowDy);
		return nowDy;
	}

	/**
	 * スクロールの勢いの平均値を返す
	 */
	public float getScrollAvarage(TimeValuePair [] tvArrays) {
		float sum = 0.0f;
		for (int i = 1; i < MOMENT_CACHE_LEN; i++) {
			// With MOMENT_CACHE_LEN of 2 the loop runs once, giving the newest value divided by
			// the time gap to the previous sample; e.g. 8 over a gap of 16 is 0.5, halved below to
			// 0.25.
			sum = tvArrays[i].value / (float)(tvArrays[i].time - tvArrays[i - 1].time);
		}

		sum = sum / MOMENT_CACHE_LEN;

		// Equal timestamps with a zero value give 0/0, which is turned into 0 here.
		if (Float.isNaN(sum))
			sum = 0.0f;
		return sum;
	}

	/**
	 * スクロールの勢いの最大値を返す
	 */
	public float getScrollMax(TimeValuePair [] tvArrays) {
		float max = 0.0f;
		for (int i = 1; i < MOMENT_CACHE_LEN; i++) {
			// Starts from 0, so the result is never negative, even when every rate is.
			max = Math.max(max, tvArrays[i].value / (float)(tvArrays[i].time - tvArrays[i - 1].time));
		}
		return max;
	}
}
