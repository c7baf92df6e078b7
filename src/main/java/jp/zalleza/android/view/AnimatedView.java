/*
 * Draws a repeating frame animation in a plain View. While running, each onDraw clears the canvas
 * to a fixed background colour, calls the registered pre-draw callbacks with the current time,
 * applies queued holder additions and removals, then updates and draws every BitmapHolder, and
 * posts another invalidate so drawing repeats. start must be called to begin the loop, and pause
 * stops it at the next draw. Touch handling and touch-callback registration are forwarded to a
 * TouchDispatcherImpl, whose pending callback changes are committed once per frame after drawing.
 */
package jp.zalleza.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import jp.zalleza.android.graphics.BitmapHolder;
import jp.zalleza.android.util.CallBack;
import jp.zalleza.android.util.CallBackWithLong;
import jp.zalleza.android.util.LogUtil;

/**
 * <h1>アニメーションをするView</h1>
 */
public class AnimatedView extends View
		implements jp.zalleza.android.event.TouchDispatcher {
	// デバッグモード
	private boolean isDebug = false;

	/**
	 * Guards every read and write of prevDrawCallBacks.
	 */
	private Object lock = new Object();
	/**
	 * True between start and pause; onDraw checks it to decide whether to keep re-posting
	 * drawThread.
	 */
	private boolean isRun = false;

	private final Handler handler = new Handler();
	/**
	 * Posted after each running frame; its invalidate schedules the next onDraw, which keeps the
	 * animation loop going.
	 */
	private final Runnable drawThread = new Runnable() {
		@Override
		public void run() {
			invalidate();
		}
	};
	private float xScale = 1;
	private float yScale = 1;
	private Paint debugPaint = new Paint();
	/**
	 * Time of the previous frame, read only for the debug fps readout.
	 */
	private long prevDrawTime = System.currentTimeMillis();

	/** 全部消す */
	public boolean toAllRemove = false;
	/** Bitmap削除可能か */
	public boolean isBitmapHolderRemovable = false;

	/** 表示物管理 */
	private ArrayList<BitmapHolder> holders = new ArrayList<BitmapHolder>();
	/** 新規表示物管理 */
	private ArrayList<BitmapHolder> addHolders = new ArrayList<BitmapHolder>();
	/** 削除表示物管理 */
	private ArrayList<BitmapHolder> removeHolders = new ArrayList<BitmapHolder>();

	/** 全Bitmap破棄完了のコールバック */
	public CallBack removeBitmapCallBack = null;

	/** 各種TouchEventに関するDispatcher */
	private jp.zalleza.android.event.TouchDispatcherImpl touchDispatcherImpl = null;
	/** タップ可能かどうか */
	private boolean touchable = true;

	/** 描画直前に呼ぶコールバック */
	private ArrayList<CallBackWithLong> prevDrawCallBacks = new ArrayList<CallBackWithLong>();

	/** Background color*/
	private int paintColor = Color.parseColor("#111111");

	/**
	 * constructor
	 *
	 * @param context
	 */
	public AnimatedView(Context context) {
		super(context);
		// log is a field initializer, so it already exists when this constructor body runs.
		log.setIsDebug(false);

		touchDispatcherImpl = new jp.zalleza.android.event.TouchDispatcherImpl(context);
	}

	/**
	 * constructor
	 *
	 * @param context
	 * @param animatedView
	 */
	public AnimatedView(Context context, SurfaceView animatedView) {
		super(context);
		log.setIsDebug(false);

		touchDispatcherImpl = new jp.zalleza.android.event.TouchDispatcherImpl(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// When paused, nothing is painted and any pending drawThread post is removed, so the loop
		// ends here.
		if (isRun == true) {
			innerDraw(canvas);
			// Touch callback changes are committed after drawing, so additions or removals made
			// during this frame take effect before the next one.
			callBackChangeCommit();

			handler.post(drawThread);
		} else {
			handler.removeCallbacks(drawThread);
		}
	}

	public void start() {
		this.isRun = true;
		// Triggers the first onDraw; without it the loop would not begin until something else
		// invalidates the view.
		invalidate();
	}

	public void pause() {
		// The loop stops at the next onDraw, which draws nothing and removes the pending post.
		this.isRun = false;
	}

	/**
	 * One timestamp is taken per frame and passed to both the callbacks and every holder's update,
	 * so all of them see the same time.
	 */
	private void innerDraw(Canvas canvas) {
		long now = System.currentTimeMillis();
		canvas.drawColor(this.paintColor);
		ArrayList<CallBackWithLong> callBacks;
		synchronized (lock) {
			// Callbacks run on a copy taken under the lock, so a callback may add or remove
			// callbacks without disturbing this iteration.
			callBacks = new ArrayList<CallBackWithLong>(prevDrawCallBacks);
		}
		for (CallBackWithLong cb : callBacks) {
			cb.callback(now);
		}

		// Queued changes are applied before drawing, so holders added since the last frame appear
		// in this one.
		bitmapChangeCommit();
		for (BitmapHolder holder : holders) {
			holder.update(now, 0, 0);
			holder.draw(canvas);
		}

		if (isDebug == true) {
			debugPaint.setColor(Color.RED);
			debugPaint.setTextSize(32f);
			debugPaint.setAntiAlias(true);

			// Example: frames 20 ms apart give 1000 / 20 = 50fps.
			float fps = 1000f / ((now -  prevDrawTime));
			canvas.drawText( fps + "fps" , 0, 128, debugPaint);
		}
		prevDrawTime = now;
	}

	/**
	 * 表示物の追加
	 *
	 * @param bh
	 */
	public void addHolder(BitmapHolder bh) {
		// The holder is not drawn until the next bitmapChangeCommit, which innerDraw runs each
		// frame.
		addHolders.add(bh);
	}

	public void removeHolder(BitmapHolder bh) {
		removeHolders.add(bh);
	}

	/**
	 * 表示物の削除・追加コミット
	 */
	public void bitmapChangeCommit() {
		// Removals are applied before additions, so a holder queued in both lists before one
		// commit ends up present. Sorting with TouchListenerDepthComparator happens only when
		// something was added; a removal alone keeps the existing order of the rest.
		boolean isRemove = false;
		for (BitmapHolder holder : removeHolders) {
			holders.remove(holder);
			isRemove = true;
		}
		if (isRemove == true) {
			removeHolders.clear();
		}

		boolean isAdd = false;
		for (BitmapHolder holder : addHolders) {
			holders.add(holder);
			isAdd = true;
		}
		if (isAdd == true) {
			Collections.sort(holders, new jp.zalleza.android.event.TouchListenerDepthComparator());
			addHolders.clear();
		}
	}

	/**
	 * 表示物の一斉削除
	 */
	public void removeAllBitmapHolders() {
		// Holders get remove() only when both flags are set, and they stay in the holders list
		// either way. The completion callback is cleared after it fires, so each assignment fires
		// at most once, and toAllRemove is reset on every call.
		if ((isBitmapHolderRemovable == true) && (toAllRemove == true)) {
			for (BitmapHolder holder : holders) {
				holder.remove();
			}
		}
		if (removeBitmapCallBack != null) {
			removeBitmapCallBack.callback();
			removeBitmapCallBack = null;
		}
		toAllRemove = false;
	}

	/**
	 * 直前描画イベント
	 *
	 * @param cb
	 */
	public void addPrevDrawCallBack(CallBackWithLong cb) {
		synchronized (lock) {
			prevDrawCallBacks.add(cb);
		}
	}

	public void removePrevDrawCallBack(CallBackWithLong cb) {
		synchronized (lock) {
			prevDrawCallBacks.remove(cb);
		}
	}

	/**
	 * 長押しイベント設定
	 * @param longPressable
	 */
	public void setLongPressState(boolean longPressable) {
		touchDispatcherImpl.setLongPressState(longPressable);
	}

	/**
	 * 長押しイベントが有効か
	 * @return 長押しイベントの状態
	 */
	public boolean isLongPressEnable() {
		return touchDispatcherImpl.isLongPressEnable();
	}

	/**
	 * 各種タッチイベント発火元
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are forwarded only while touchable; returning true in every case keeps the view
		// receiving the rest of the gesture.
		if ((touchable == true)
				&& (touchDispatcherImpl != null)) {
			touchDispatcherImpl.onTouchEvent(event);
		}
		return true;
	}

	/**
	 * Registration, commit and target lookup all delegate to touchDispatcherImpl, which holds the
	 * touch callback state.
	 */
	@Override
	public void addCallBack(jp.zalleza.android.event.TouchCallBack value) {
		touchDispatcherImpl.addCallBack(value);
	}

	@Override
	public void removeCallBack(jp.zalleza.android.event.TouchCallBack value) {
		touchDispatcherImpl.removeCallBack(value);
	}

	@Override
	public void callBackChangeCommit() {
		touchDispatcherImpl.callBackChangeCommit();
	}

	@Override
	public jp.zalleza.android.event.TouchCallBack detectTarget(MotionEvent m, jp.zalleza.android.event.TouchEvent event) {
		return touchDispatcherImpl.detectTarget(m, event);
	}

	/** ログ */
	private LogUtil log = new LogUtil(this);

	/**
	 * Sets both axes to the same factor, e.g. 2 gives xScale = yScale = 2.
	 */
	public void setScale(float scale) {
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
