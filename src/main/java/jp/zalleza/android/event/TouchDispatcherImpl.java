/*
 * Turns Android MotionEvents into TouchEvents and sends each one to the TouchCallBack hit at
 * touch-down. touchDetect classifies down, move, up and cancel itself and uses two Handler timers
 * to tell a tap from a plain release and to raise long presses. The GestureDetector and
 * ScaleGestureDetector listeners built in initDetector produce flick, scroll and scale events when
 * those detectors receive motion events. Registration is buffered under a lock: add and remove
 * only queue, and callBackChangeCommit applies the queues to the list that detectTarget searches.
 * currentTarget is shared by every path and is reassigned only on touch-down.
 */
package jp.zalleza.android.event;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

import jp.zalleza.android.util.HasContext;
import jp.zalleza.android.view.RenderCamera;

/**
 * TouchDispatcherImpl.<br/>
 * 
 */
public class TouchDispatcherImpl extends HasContext 
	implements TouchDispatcher {
	
	/**
	 * Milliseconds after touch-down at which a still, untapped touch fires LONG_PRESS.
	 */
	public static final long LONG_TAP_TERM = 700;
	/**
	 * Milliseconds after touch-down after which a release is sent as UP instead of TAP.
	 */
	public static final long TAP_TERM = 200;
	/**
	 * Pixels a single move event may shift on either axis before the touch counts as moved.
	 */
	public static final int MOVE_LIMIT = 10;

	/**
	 * When set, its x and y are added to the touch position for the camera-relative hit tests in
	 * detectTarget.
	 */
	public RenderCamera renderCamera;
	
	/**
	 * Pending changes, merged into callBacks only by callBackChangeCommit; all three lists are
	 * touched only while holding lock.
	 */
	protected ArrayList<TouchCallBack> addCallBacks = new ArrayList<TouchCallBack>();
	protected ArrayList<TouchCallBack> removeCallBacks = new ArrayList<TouchCallBack>();
	/**
	 * Committed callbacks, the only ones detectTarget searches.
	 */
	protected ArrayList<TouchCallBack> callBacks = new ArrayList<TouchCallBack>();
	
	private Object lock = new Object();
	
	private GestureDetector detector = null;
	private ScaleGestureDetector scaleDetector;

	private ScaleGestureDetector.SimpleOnScaleGestureListener simpleListener 
			= null;
	
	/**
	 * Receiver of every event in the current gesture, chosen on touch-down; null when nothing was
	 * hit.
	 */
	private TouchCallBack currentTarget = null;
	private TouchCallBack prevTarget = null;
	private boolean isTapped = false;
	/**
	 * Running product of ScaleGestureDetector ratios, reset to 1 at each scale start.
	 */
	private float scaleFactor = 1.0f;	
	/**
	 * Position of the last down or move event; move and up deltas are measured from here.
	 */
	private PointF prevTouchPoint = new PointF();
	/**
	 * Timestamp of the current touch-down, cleared to 0 on up or cancel. Delayed runnables compare
	 * it with the value they captured so timers from an earlier touch do nothing.
	 */
	private long touchStartTime = 0;
	private boolean isLongPressEnable = false;
	private boolean isMove = false;
	/**
	 * Set by the tap timer once TAP_TERM has passed while the touch is held.
	 */
	private boolean isTapEnd = false;
	private boolean isLongTapEnd = false;
	private final Runnable tapEndThread = new Runnable() 
	{
		@Override
		public void run() {
			tapEnd();
		}		
	};	
	private Handler tapHandler = new Handler();
	private Handler longTapHandler = new Handler();
	private PointF touchStartPoint = new PointF();
	
	public TouchDispatcherImpl(Context context) {
		super(context);
		setIsDebug(false);
		initDetector();
	}
	
	public void initDetector() {
		detector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
			
			@Override
			public boolean onDown(MotionEvent e) {
				TouchEvent tEvent = new TouchEvent();
				tEvent.type = TouchEvent.START;
				
				// Mirrors the down handling in touchDetect: the target is picked once here and
				// keeps every later event of the gesture.
				prevTarget = currentTarget;
				currentTarget = detectTarget(e, tEvent);
				
				tEvent.x = e.getX();
				tEvent.y = e.getY();
				prevTouchPoint.set(e.getX(), e.getY());
				
				if (currentTarget != null) {
					currentTarget.callback(tEvent);
				}
			
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				TouchEvent tEvent = new TouchEvent();
				tEvent.velocityX = velocityX;
				tEvent.velocityY = velocityY;
				tEvent.type = TouchEvent.FLICK;
				if (currentTarget != null) {
					currentTarget.callback(tEvent);
				}
				
				if (e1.getX() < e2.getX()) {
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				TouchEvent tEvent = new TouchEvent();				
				tEvent.x = e.getX();
				tEvent.y = e.getY();
				tEvent.type = TouchEvent.LONG_PRESS;
				if (currentTarget != null) {
					currentTarget.callback(tEvent);
				}
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				TouchEvent tEvent = new TouchEvent();
				// GestureDetector reports scroll distance as the previous minus the current
				// position. Only the Y value is negated here.
				tEvent.velocityX = distanceX;
				tEvent.velocityY = -distanceY;
				tEvent.type = TouchEvent.SCROLL;
				if (currentTarget != null) {
					currentTarget.callback(tEvent);
				}
				
				return true;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				TouchEvent tEvent = new TouchEvent();
				tEvent.type = TouchEvent.TAP;
				if (currentTarget != null) {
					currentTarget.callback(tEvent);
				}
				// Marks the touch as tapped, which makes the long-press timer in touchDetect skip
				// its event.
				isTapped = true;
				return true;
			}
		});
		
		simpleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				scaleFactor = 1.0f;
				
				TouchEvent tEvent = new TouchEvent();
				tEvent.type = TouchEvent.SCALE_BEGIN;
				tEvent.scaleFactor = scaleFactor;
				if (currentTarget != null) {
					currentTarget.callback(tEvent);
				}
				
				return super.onScaleBegin(detector);
			}
			
			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				// Example: onScale ratios 1.1 then 1.2 give 1.32, and a final ratio of 1.0 here
				// leaves 1.32 for SCALE_END.
				scaleFactor = scaleFactor * detector.getScaleFactor();
				TouchEvent tEvent = new TouchEvent();
				tEvent.type = TouchEvent.SCALE_END;
				tEvent.scaleFactor = scaleFactor;
				if (currentTarget != null) {
					currentTarget.callback(tEvent);
				}
				super.onScaleEnd(detector);
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// getScaleFactor is the ratio since the previous scale event, so multiplying
				// accumulates the total zoom since onScaleBegin.
				scaleFactor = scaleFactor * detector.getScaleFactor();
				
				TouchEvent tEvent = new TouchEvent();
				tEvent.type = TouchEvent.SCALE_MOVE;
				tEvent.scaleFactor = scaleFactor;
				if (currentTarget != null) {
					currentTarget.callback(tEvent);
				}
				return true;
			}
		};
		scaleDetector = new ScaleGestureDetector(context, simpleListener);
	}
	/**
	 * Handles only the down, up, move and cancel actions; all other actions are ignored.
	 */
	public void touchDetect(MotionEvent m) {
		
		int action = m.getAction();
		// タッチ開始
		if ((action&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			
			TouchEvent tEvent = new TouchEvent();
			tEvent.type = TouchEvent.START;
			
			prevTarget = currentTarget;
			// detectTarget already calls the hit callback with tEvent, which then carries START
			// and the hit-test coordinates, possibly camera-shifted. x and y are assigned only
			// afterwards, so the call below receives raw screen coordinates.
			currentTarget = detectTarget(m, tEvent);
			
			tEvent.x = m.getX();
			tEvent.y = m.getY();
			prevTouchPoint.set(m.getX(), m.getY());
			
			if (currentTarget != null) {
				currentTarget.callback(tEvent);
			}
			// Resetting the flags and storing the timestamp starts a new touch. Both timers
			// capture now, so they act only if no later down has replaced it and no up or cancel
			// has cleared it.
			final long now = System.currentTimeMillis();
			isMove = false;
			isTapEnd = false;
			isLongTapEnd = false;
			isTapped = false;
			touchStartTime = now;
			
			// Example: a release at 150 ms finds isTapEnd false and, with no movement, sends TAP.
			// A release at 250 ms finds it true and sends UP.
			tapHandler.postDelayed(new Runnable() 
			{
				@Override
				public void run() {
					if (touchStartTime == now) {
						isTapEnd = true;
					}
				}		
			}, TAP_TERM);
			
			this.longTapHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (touchStartTime == now) {
						
						// Fires at 700 ms only for a touch that is still down, unmoved and
						// untapped, with long press enabled on the GestureDetector. The following
						// release sends UP, because the tap timer has already run by then.
						if (!isMove && !isTapped && detector.isLongpressEnabled()) {
							dLog(" LONG PRESSS");
							TouchEvent tEvent = new TouchEvent();
			 				tEvent.type = TouchEvent.LONG_PRESS;
			 				if (currentTarget != null) {
								currentTarget.callback(tEvent);
							}
						}

					}
				}
			}, LONG_TAP_TERM);
			
		}
		// タッチ終了
		else if ( (action&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP ) {
			
			// With no target, the release only clears touchStartTime.
			if (currentTarget != null) {
				
				TouchEvent tEvent = new TouchEvent();
				// Delta since the last move or down position, passed on in the velocity fields.
				float distanceX = m.getX() - prevTouchPoint.x;
				float distanceY = m.getY() - prevTouchPoint.y;
				tEvent.velocityX = distanceX;
				tEvent.velocityY = distanceY;
				tEvent.x = m.getX();
				tEvent.y = m.getY();
				
				if (isTapEnd || isMove) {
					tEvent.type = TouchEvent.UP;
					if (currentTarget != null) {
						currentTarget.callback(tEvent);
					}
				}
				else {
					isTapped = true;
					tEvent.type = TouchEvent.TAP;
					if (currentTarget != null) {
						currentTarget.callback(tEvent);
					}	
				}
			}

			// Zero invalidates both pending timers for this touch.
			touchStartTime = 0;
		}
		// タッチ移動
		else if ( (action&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
			TouchEvent tEvent = new TouchEvent();
			
			// The delta is measured from the previous event, not from touch-down. Example: a drag
			// of 8 px per event never exceeds MOVE_LIMIT, so isMove stays false however far the
			// finger travels.
			float distanceX = m.getX() - prevTouchPoint.x;
			float distanceY = m.getY() - prevTouchPoint.y;
			dLog(" MOVE distanceX " + distanceX + " : distanceY " + distanceY );

			if (Math.abs(distanceY) > MOVE_LIMIT || Math.abs(distanceX) > MOVE_LIMIT){
				isMove = true;
				
			}
			tEvent.velocityX = distanceX;
			tEvent.velocityY = distanceY;
			tEvent.type = TouchEvent.SCROLL;
			// Moving the reference point makes each SCROLL carry only the step since the previous
			// event.
			prevTouchPoint.set(m.getX(), m.getY());
			
			if (currentTarget != null) {
				currentTarget.callback(tEvent);
			}
		}
		else if ( (action&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
			// Cancel sends no event and keeps currentTarget; it only stops the pending timers from
			// acting.
			touchStartTime = 0;
		}
	}
	
	public void tapEnd()
	{
		// Same effect as the tap timer posted in touchDetect; tapEndThread calls this.
		isTapEnd = true;
	}
	public void longTapEnd()
	{
		isLongTapEnd = true;
	}
	public void setLongPressState(boolean state) {
		// Controls both the GestureDetector's own long press and the long-press timer in
		// touchDetect, which reads isLongpressEnabled.
		detector.setIsLongpressEnabled(state);
	}
	
	public boolean isLongPressEnable() {
		return detector.isLongpressEnabled();
	}
	public void onTouchEvent(MotionEvent m) {
		// Passes events only to touchDetect; the detectors built in initDetector are not fed here.
		touchDetect(m);
	}
	

	
	@Override
	public void addCallBack(TouchCallBack callback) {
		// Only queues the callback; it becomes a hit candidate after callBackChangeCommit. Adding
		// it twice commits two entries.
		dLog("CALLBAK ADD");
		synchronized (lock) {
			addCallBacks.add(callback);
		}
	}





	@Override
	public void removeCallBack(TouchCallBack callback) {
		dLog("CALLBAK REMOVE");
		synchronized (lock) {
			removeCallBacks.add(callback);
		}
	}





	@Override
	public void callBackChangeCommit() {
		// Adds are applied before removes, so a callback newly added and removed in the same batch
		// is not kept. Each queued removal drops one occurrence.
		synchronized (lock) {
			callBacks.addAll(addCallBacks);
			
			int removeLen = removeCallBacks.size();
			for (int i = 0; i < removeLen; i++) {
				callBacks.remove(removeCallBacks.get(i));
			}
			
			addCallBacks.clear();
			removeCallBacks.clear();
		}		
	}





	@Override
	public TouchCallBack detectTarget(MotionEvent m, final TouchEvent event) {
		// Considers only committed callbacks whose listener reports touchable. Returns the hit
		// with the greatest depth, or null, and delivers event to that callback itself before
		// returning.
		dLog("CALLBAK DETECT");
		synchronized (lock) {
		
			TouchCallBack target = null;
			final float touchX = m.getX();
			final float touchY = m.getY();

			// Collections2.filter returns a live view, so every pass over it reruns the predicate.
			Collection<TouchCallBack> touchables 
					= Collections2.filter(callBacks, 
							new Predicate<TouchCallBack>() {
	
								@Override
								public boolean apply(TouchCallBack input) {
									return input.listener.getTouchable();
								}
					});
			

			
			dLog("TOUCHABLES " + touchables.size());

			try {
				//camera用
				if (renderCamera != null) {
					// Camera-relative listeners and bitmap holders are tested against the touch
					// shifted by the camera position, and all others against the raw touch. event
					// carries the shifted coordinates.
					final float cameraTouchX = touchX + renderCamera.getX();
					final float cameraTouchY = touchY + renderCamera.getY();
					
					event.x = cameraTouchX;
					event.y = cameraTouchY;
					Collection<TouchCallBack> cameraTouchables
						= Collections2.filter(touchables, 
								new Predicate<TouchCallBack>() {
									@Override
									public boolean apply(TouchCallBack input) {
										boolean rtn = false;
										TouchListener listener = input.listener;
										if ( listener.isCameraRelative && listener.isBitmapHolder == false) {
											rtn = listener.globalRect.contains(cameraTouchX, cameraTouchY);
										}
										return rtn;
									}
								}
							);
					
					//cameraと共通のbitmapholder
					Collection<TouchCallBack> holderTouchables
						= Collections2.filter(touchables, 
								new Predicate<TouchCallBack>() {
									@Override
									public boolean apply(TouchCallBack input) {
										boolean rtn = false;
										TouchListener listener = input.listener;
										if (listener.isBitmapHolder)
										{
											rtn = listener.globalRect.contains(cameraTouchX, cameraTouchY); 
										}
										return rtn;
									}
								}
							);
									
					
				
					//camera依存でない物を抽出
					Collection<TouchCallBack> nonCameraTouchables
						= Collections2.filter(touchables, 
								new Predicate<TouchCallBack>() {
									@Override
									public boolean apply(TouchCallBack input) {
										boolean rtn = false;
										TouchListener listener = input.listener;
										//camera依存でない
										if (!listener.isCameraRelative && !listener.isBitmapHolder) {
											rtn = listener.globalRect.contains(touchX, touchY);
										}				
										return rtn;
									}
								}
							);
					// filtered views write through to callBacks, so collect the hits in a separate list
					ArrayList<TouchCallBack> hitTouchables = new ArrayList<TouchCallBack>(cameraTouchables);
					hitTouchables.addAll(holderTouchables);
					hitTouchables.addAll(nonCameraTouchables);
					// With no hit the list is empty, so Collections.max throws
					// NoSuchElementException; the catch below leaves target null.
					target = Collections.max(hitTouchables, 
							new CallBackDepthComparator());
					
				}
				else {
					event.x = touchX;
					event.y = touchY;
					
					dLog("TOUCH X " + touchX + " : TOUCH Y " + touchY);
					
					Collection<TouchCallBack> targets = Collections2.filter(touchables, 
							new Predicate<TouchCallBack>() {
	
								@Override
								public boolean apply(TouchCallBack callBack) {
									RectF rect = callBack.listener.globalRect;
									return callBack.listener.globalRect.contains(touchX, touchY);
								}
						}
					);
					
					
						
					// In this branch zero hits leave target null without an exception, and a
					// single hit is taken directly.
					if (targets.size() == 1) {
					    Iterator<TouchCallBack> ite = targets.iterator();
					    while(ite.hasNext()) {
					        target = ite.next();
					        break;
					    }
					}
					else if (targets.size() > 1) {
						// The comparator orders by depth, so the deepest overlapping callback
						// wins.
						target = Collections.max(targets, 
								new CallBackDepthComparator());
					}
						
					
				}
			} catch (NoSuchElementException e) {
				eLog("NoSuchElementException ", e);
			}
	
			if (target != null) {
				target.callback(event);
			}
			
			
			
			return target;
			
		}
		
	}
	
	/**
	 * Same ascending depth order as TouchCallBackDepthComparator.
	 */
	class CallBackDepthComparator implements Comparator {

		@Override
		public int compare(Object arg0, Object arg1) {
			TouchListener t0 = ((TouchCallBack)arg0).listener;
			TouchListener t1 = ((TouchCallBack)arg1).listener;
			
			//depth判定
			int rtn = 0;
			if ( t0.getDepth() == t1.getDepth() ) {
				rtn = 0;
			}
			else if ( t0.getDepth() > t1.getDepth() ) {
				rtn = 1;
			}
			else if ( t0.getDepth() < t1.getDepth() ) {
				rtn = -1;
			}
			
			return rtn;
		}

	}

}
