/*
 * Base for touch receivers: the dispatcher hit-tests and orders them through their listener, then
 * calls callback, which does nothing unless overridden.
 */
package jp.zalleza.android.event;

public abstract class TouchCallBack{
	public String name = "";
	
	public TouchListener listener;
	
	public void callback(TouchEvent e) {}
}
