/*
 * Extends libGDX's GestureDetector so its listener also learns when the back key is released, on
 * top of the usual gesture callbacks.
 */
package jp.zalleza.gdx.control;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.input.GestureDetector;

/** 戻るキーのタッチイベントを検出できるようにGestureDetectorを拡張するクラス
 * 
 * 
 */
public class GestureDetectorEx extends GestureDetector {
	
	/** 
	 * 拡張したGestureListener
	 */
	public static interface GestureListenerEx extends GestureListener{
		public boolean backKeyUp();
	}
	
	/**
	 * Same listener the superclass receives, kept with the extended type so keyUp can call
	 * backKeyUp.
	 */
	private GestureListenerEx listener;

	public GestureDetectorEx(GestureListenerEx listener) {
		super(listener);
		this.listener = listener;
	}
	
	public GestureDetectorEx(float halfTapSquareSize, float tapCountInterval, float longPressDuration, float maxFlingDelay, GestureListenerEx listener) {
		super(halfTapSquareSize, tapCountInterval, longPressDuration, maxFlingDelay, listener);
		this.listener = listener;
	}
	
	@Override
	public boolean keyUp (int keycode) {
		boolean rtn = super.keyUp(keycode);
		
		// For BACK, the listener's answer replaces the superclass result, so false leaves the key
		// unconsumed; other keys keep super's result.
		if (keycode == Keys.BACK) {
			rtn = listener.backKeyUp();
		}
		return rtn;
	}

}
