/*
 * Carrier for one touch notification. type holds one of the constants and x and y a position.
 * velocityX and velocityY hold a fling velocity for FLICK and a per-event movement delta for
 * SCROLL and UP. scaleFactor is the accumulated zoom for the scale events and is 1 otherwise.
 */
package jp.zalleza.android.event;

import jp.zalleza.android.util.LogUtil;

/**
 * TouchEvent.<br/>
 * <br/>
 */
public class TouchEvent extends LogUtil{
	public static final int START = 0;
	public static final int MOVE = 1;
	public static final int END = 2;
	public static final int TAP = 3;
	public static final int SCROLL = 4;
	public static final int FLICK = 5;
	public static final int LONG_PRESS = 6;
	public static final int UP = 10;
	
	public static final int SCALE_BEGIN = 20;
	public static final int SCALE_MOVE = 21;
	public static final int SCALE_END = 22;
	
	public int type;
	public float x = 0;
	public float y = 0;
	
	public float velocityX = 0;
	public float velocityY = 0;
	public float scaleFactor = 1.0f;
	
	
}
