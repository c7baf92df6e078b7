/*
 * A TextureView that redraws a depth-sorted list of BitmapHolder objects on its own thread,
 * clearing to transparent each frame. Once the surface texture is available, a thread running run
 * loops while the thread field is non-null and draws a frame on each pass while isRun is true,
 * with no delay between frames. start and pause only toggle isRun, and destroying the surface
 * texture clears thread to end the loop. Holder changes are staged under this object's monitor and
 * committed by the drawing thread at the start of each frame. Touch input is delegated to a
 * TouchDispatcherImpl.
 */
package jp.zalleza.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.Collections;

import jp.zalleza.android.event.TouchCallBack;
import jp.zalleza.android.event.TouchDispatcher;
import jp.zalleza.android.event.TouchDispatcherImpl;
import jp.zalleza.android.event.TouchEvent;
import jp.zalleza.android.event.TouchListenerDepthComparator;
import jp.zalleza.android.graphics.BitmapHolder;
import jp.zalleza.android.util.CallBack;
import jp.zalleza.android.util.CallBackWithLong;
import jp.zalleza.android.util.LogUtil;

public class AnimatedTextureView
extends TextureView
implements TextureView.SurfaceTextureListener, TouchDispatcher,Runnable {
	/**
	 * Volatile so the drawing thread sees the null written by onSurfaceTextureDestroyed and leaves
	 * its loop.
	 */
	private volatile Thread thread;

	private boolean isDebug = false;

	private Object lock = new Object();

	private boolean isRun = false;

	private final Handler handler = new Handler();

	private final Runnable drawThread = new Runnable() {

		@Override
		public void run() {
			doDraw();
		}
	};

	private int setDelay = 1;
	private float xScale = 1;
	private float yScale = 1;

	private Paint debugPaint = new Paint();
	private long prevDrawTime = System.currentTimeMillis();

	private SurfaceHolder surfaceHolder = null;

	public boolean toAllRemove = false;
	public boolean isBitmapHolderRemovable = false;
	private ArrayList<BitmapHolder> holders = new ArrayList<BitmapHolder>();
	private ArrayList<BitmapHolder> addHolders = new ArrayList<BitmapHolder>();
	private ArrayList<BitmapHolder> removeHolders = new ArrayList<BitmapHolder>();
	public CallBack removeBitmapCallBack = null;

	private TouchDispatcherImpl touchDispatcherImpl = null;

    private boolean touchable = true;

	private ArrayList<CallBackWithLong> prevDrawCallBacks = new ArrayList<CallBackWithLong>();

	private LogUtil log;

	public AnimatedTextureView(Context context) {
		super(context);
		log = new LogUtil(this);
		log.setIsDebug(false);
		this.setSurfaceTextureListener(this);
		touchDispatcherImpl = new TouchDispatcherImpl( context );
	}

	public AnimatedTextureView(Context context, TextureView animatedView) {
		super(context);
		log = new LogUtil(this);
		log.setIsDebug(false);
		this.setSurfaceTextureListener(this);
		touchDispatcherImpl = new TouchDispatcherImpl( context );
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		log.dLog("SURFACE AVAILABLE");
		// A new thread starts for each available surface. start may be called before or after
		// this, and drawing begins once both have happened.
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
			int width, int height) {
		log.dLog("SURFACE CHANGED");
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		log.dLog("SURFACE UPDATE");
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		log.dLog("SURFACE DESTROYED");
		isRun = false;

		thread = null;

		// Returning true lets the TextureView release the surface texture itself.
		return true;
	}


	@Override
	public void run() {
		// Exits after the current pass once thread is null; while paused, the loop keeps cycling
		// without drawing.
		while(thread != null) {
			System.currentTimeMillis();
			if(isRun) {
				doDraw();
			}
		}
	}

	public void start()
	{
		isRun = true;
	}

	public void pause()
	{
		isRun = false;
	}

	private void doDraw() {
		Canvas canvas = lockCanvas();

		// lockCanvas returns null when no surface texture is available, in which case the frame is
		// skipped.
		if (canvas != null) {
			canvas.scale(xScale, yScale);

			innerDraw(canvas);

			unlockCanvasAndPost(canvas);
		}

		// Touch callback changes are committed after each frame drawn while running.
		if (isRun){
			callBackChangeCommit();
		}
	}

	private void innerDraw(Canvas canvas) {
		long now = System.currentTimeMillis();

		canvas.drawColor( Color.TRANSPARENT ,  PorterDuff.Mode.CLEAR );

		// The lock is held for the whole pass, so add and remove calls from other threads wait
		// until this frame's callbacks have run.
		synchronized(lock){
			for (CallBackWithLong cb: prevDrawCallBacks){
				cb.callback(now);
			}
		}

		bitmapChangeCommit();

		for (BitmapHolder holder: holders){
			holder.update(now, 0, 0);

			holder.draw(canvas);
		}

		if (isDebug){
			debugPaint.setColor(Color.RED);
			debugPaint.setTextSize(32);
			debugPaint.setAntiAlias(true);
			// Rate from the gap since the previous frame: 16 ms gives 62.5fps.
			float fps = ((1000.0f / (now - prevDrawTime)));
			canvas.drawText(fps + "fps", 0, 128, debugPaint);
		}

		prevDrawTime = now;
	}

	/**
	 * Synchronized with bitmapChangeCommit so other threads can stage holders while the drawing
	 * thread commits them.
	 */
	public synchronized void addHolder(BitmapHolder holder){
		addHolders.add(holder);
	}

	public synchronized void removeHolder(BitmapHolder holder){
		removeHolders.add(holder);
	}

	/**
	 * Removals are applied before additions, so a holder staged in both lists in one frame stays
	 * drawn. The list is re-sorted by depth only after additions.
	 */
	public synchronized void bitmapChangeCommit(){
		boolean isRemove = false;
		for (BitmapHolder holder: removeHolders){
			holders.remove(holder);
			isRemove = true;
		}
		if (isRemove){
			removeHolders.clear();
		}

		boolean isAdd = false;
		for (BitmapHolder holder: addHolders){
			holders.add(holder);
			isAdd = true;
		}
		if (isAdd){
			Collections.sort(holders, new TouchListenerDepthComparator());
			addHolders.clear();
		}
	}

	/**
	 * The callback runs once and is then cleared, and toAllRemove is reset on every call.
	 */
	public void removeAllBitmapHolders() {
		if ( isBitmapHolderRemovable && toAllRemove ){
			for (BitmapHolder holder: holders){
				holder.remove();
			}
		}
		if (removeBitmapCallBack != null){
			removeBitmapCallBack.callback();
			removeBitmapCallBack = null;
		}
		toAllRemove = false;
	}


	public void addPrevDrawCallBack( CallBackWithLong callback ){
		synchronized(lock){
			prevDrawCallBacks.add( callback );
		}
	}

	public void removePrevDrawCallBack( CallBackWithLong callback ){
		synchronized(lock){
			prevDrawCallBacks.remove(callback);
		}
	}


	public void setLongPressState(boolean state) {
		touchDispatcherImpl.setLongPressState(state);
	}
	public boolean isLongPressEnable() {
		return touchDispatcherImpl.isLongPressEnable();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.touchable
				&& touchDispatcherImpl != null) {
			touchDispatcherImpl.onTouchEvent(event);
		}
		// Consumes every touch, even while touchable is false.
		return true;
	}

	@Override
	public void addCallBack( TouchCallBack callBack ){
		touchDispatcherImpl.addCallBack( callBack );
	}

	@Override
	public void removeCallBack( TouchCallBack callBack ){
		touchDispatcherImpl.removeCallBack( callBack );
	}

	@Override
	public void callBackChangeCommit() {
		touchDispatcherImpl.callBackChangeCommit();
	}

	@Override
	public TouchCallBack detectTarget(MotionEvent m, TouchEvent event) {
		return touchDispatcherImpl.detectTarget( m, event );
	}


	/**
	 * Applied to the canvas at the start of each frame, so a change shows from the next frame
	 * drawn.
	 */
	public void setScale(float scale)
	{
		setXScale(scale);
		setYScale(scale);
	}

	public float getXScale() {
		return xScale;
	}

	public void setXScale(float xScale) {
		this.xScale = xScale;
	}

	public float getYScale() {
		return yScale;
	}

	public void setYScale(float yScale) {
		this.yScale = yScale;
	}
}
