/*
 * Contract for routing touches to registered callbacks: add and remove queue registrations,
 * callBackChangeCommit applies them, and detectTarget picks the callback hit by a motion event.
 */
package jp.zalleza.android.event;

import android.view.MotionEvent;

/**
 * TouchDispatcher.<br/>
 */
public interface TouchDispatcher {
	public void addCallBack(TouchCallBack callback);
	
	public void callBackChangeCommit();
	
	public void removeCallBack(TouchCallBack callback);
	public TouchCallBack detectTarget(MotionEvent motionEvent, TouchEvent touchEvent);
}
