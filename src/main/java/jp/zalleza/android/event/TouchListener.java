/*
 * Binds a touch callback to a dispatcher for this drawable object: the callback's listener field
 * is pointed back at this object before registration, and both references are kept so
 * removeCallback can unregister and clear them.
 */
package jp.zalleza.android.event;

import jp.zalleza.android.graphics.HasDrawRect;

public class TouchListener extends HasDrawRect {
	
	private TouchCallBack callBack = null;
	private TouchDispatcher dispatcher = null;
	
	//カメラに従うかどうか
	public boolean isCameraRelative = false;
	//BitmapHolder かどうか
	public boolean isBitmapHolder = false;
	
	/**
	 * Dispatcher にコールバックを追加する
	 */
	public void addCallBack(TouchDispatcher _dispatcher) {
		//コールバックが初期化されている場合
		if(callBack != null) {
			callBack.listener = this;
			_dispatcher.addCallBack(callBack);
			//dispatcher登録
			dispatcher = _dispatcher;
		}
	}
	
	/**
	 * Unlike the one-argument overload, this needs a non-null callback and replaces any stored
	 * callback.
	 */
	public void addCallBack(TouchCallBack _callBack, TouchDispatcher _dispatcher) {
		_callBack.listener = this;
		_dispatcher.addCallBack(_callBack);
		//callBack登録
		callBack = _callBack;
		//dispatcher登録
		dispatcher = _dispatcher;
	}
	
	/**
	 * コールバックを取り除く
	 */
	public void removeCallback() {
		// Removal runs only when both references are set; afterwards both are null, so a second
		// call does nothing.
		if(dispatcher != null && callBack != null) {
			dispatcher.removeCallBack(callBack);
			dispatcher = null;
			callBack = null;
		}
	}
	
	public TouchCallBack getCallBack() {
		return callBack;
	}
	public void setCallBack(TouchCallBack callBack) {
		this.callBack = callBack;
	}
	
	public TouchDispatcher getDispatcher() {
		return dispatcher;
	}
	public void setDispatcher(TouchDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}
	
	
	
}
