/*
 * Plain get/set state for a drawable: a global rectangle, a depth, a touch flag (true by default)
 * and a name (empty by default).
 */
package jp.zalleza.android.graphics;

import android.graphics.RectF;

import jp.zalleza.android.util.LogUtil;

/**
 * グローバルな描画矩形と深度・タッチ可否・名前を持つクラス
 *
 */
public class HasDrawRect extends LogUtil {
	public RectF globalRect = new RectF();
	private int depth = 0;
	private boolean touchable = true;
	private String name = "";
	
	public RectF getGlobalRect() {
		return globalRect;
	}
	/**
	 * Keeps the passed object itself, so later changes to it show through getGlobalRect.
	 */
	public void setGlobalRect(RectF globalRect) {
		this.globalRect = globalRect;
	}
	public int getDepth() {
		return depth;
	}
	public void setDepth(int depth) {
		this.depth = depth;
	}
	public boolean getTouchable() {
		return touchable;
	}
	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

}
