/*
 * Holds one bitmap with its position, scale, alpha, rotation and mirroring, and draws it to a
 * Canvas. Each frame, update(timeMills, parentX, parentY) advances the current frame animation,
 * steps the running transitions, applies any pending bitmap swap, then builds globalRect and
 * drawRect and sets drawCull by screen or camera culling. draw(canvas) only reads what update left
 * in drawRect, drawCull, rotate and reverse, so update must run first. Transitions and setFrame
 * write into the same x, y, scale, rotate and alpha fields as the setters, so the last writer in a
 * frame wins. A built-in wait transition gives timed callbacks.
 */
package jp.zalleza.android.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import jp.zalleza.android.event.TouchCallBack;
import jp.zalleza.android.event.TouchListener;
import jp.zalleza.android.graphics.frame.Frame;
import jp.zalleza.android.graphics.frame.FrameAnimation;
import jp.zalleza.android.graphics.frame.FrameAnimationCallBack;
import jp.zalleza.android.graphics.transitions.Transition;
import jp.zalleza.android.graphics.transitions.TransitionCallBack;
import jp.zalleza.android.graphics.transitions.TransitionContainer;
import jp.zalleza.android.graphics.transitions.TransitionProperty;
import jp.zalleza.android.graphics.transitions.easing.Linear;
import jp.zalleza.android.util.CallBack;
import jp.zalleza.android.util.DisplayInfo;
import jp.zalleza.android.util.StringUtil;
import jp.zalleza.android.view.RenderCamera;

/**
 * <p>Bitmapをまるっと保持しているクラスです。
 * <br/>座標、Bitmap、アニメーションの機能などを所持してます。
 * <br/>座標はTransitionやFrameAnimationと連動して動かす事ができます。
 * </p> 
 * @see BitmapHolderFactory
 *
 */
public class BitmapHolder extends TouchListener implements TransitionContainer {

	/**
	 * Anti-aliasing is on and dithering is off. debugPaint is a green stroke used only by
	 * debugDraw. initWait registers the wait transition, so startWait works right after
	 * construction.
	 */
	public BitmapHolder() {
		super();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(false);
		
		
		debugPaint = new Paint();
		debugPaint.setColor(Color.GREEN);
		debugPaint.setStyle(Paint.Style.STROKE);
		
		initWait();
	}
	
	public boolean isBitmapHolder = false;

	
	/**
	 * <p>ビットマップを開放するかのフラグです。
	 * <br/>デフォルトはfalseです。
	 * <br/>これをtrueにした場合updateBitmap()でBitmapを切り替えたときに
	 * 前のBitmapを開放いたします。
	 * </p>
	 * 
	 */
	private boolean recycle = false;
	
	public Paint debugPaint = null;
	
	
	protected Object lock = new Object();


	/**
	 * 左合わせ、中央あわせ、右あわせ
	 */
	public Align align = Align.LEFT;
	
	/**
	 * 上寄せ、中央あわせ、下寄せ
	 */
	public Valign valign = Valign.TOP;
	
	/**
	 * <p>元の画像の全体サイズ
	 * <br/>setBitmapしたタイミングで設定されます
	 * </p>
	 */
	public Rect orgRect = new Rect();
	
	
	/**
	 * <p>実際にCanvasにDrawするときに指定する領域です。
	 * <br/>デフォルトではsetX,setYよりx座標,y座標が設定されます。
	 * <br/>FrameAnimationなどのアニメーションでこのサイズは上書きされるよ。</p>
	 */
	public RectF drawRect = new RectF();


	public Point frameOffset = new Point();
	
	/**
	 *  X方向のScale
	 */
	private float scaleX = 1;
	
	/**
	 *  Y方向のScale
	 */
	private float scaleY = 1;
	
	/**
	 * Base position in pixels before align and valign are applied; the "x" and "y" transition
	 * properties are rounded into these.
	 */
	private int x = 0;
	private int y = 0;
	
	/**
	 * The bitmap that draw paints; while it is null, draw paints nothing.
	 */
	protected Bitmap currentBitmap = null;
	
	/**
	 * Keeps the bitmap replaced by the last changeBitmap swap for one more updateBitmap call,
	 * where it is recycled if recycle is true, instead of at the moment of the swap.
	 */
	protected Bitmap beforeBitmap = null;
	/**
	 * Pending bitmap set by updateFrameAnimation or setChangeBitmap; it takes effect only in
	 * updateBitmap.
	 */
	protected Bitmap changeBitmap = null;
	/**
	 * Pending load request; updateBitmap carries it out and then clears it.
	 */
	protected BitmapHolderResource resourceInfo = null;
	
	
	
	/**
	 * Carries the alpha computed by setAlpha and setAlphaRatio and is passed to every drawBitmap.
	 */
	public Paint paint = null;
	
	
	/**
	 * Last alpha requested on a 0-100 scale, stored unclamped; setAlphaRatio recomputes the paint
	 * alpha from it.
	 */
	private int alpha = 100;
	
	
	
	/**
	 * Multiplier from 0 to 1 applied on top of alpha, so an object can fade without losing its set
	 * alpha.
	 */
	protected float alphaRatio = 1;
	
	
	
	/**
	 * 表示カメラ
	 */
	public RenderCamera renderCamera = null;
	
	/**
	 * visibleするか
	 */
	private boolean visible = true;
	
	/**
	 * <p>これがtrueだとdraw時に描画を破棄します。
	 * <br/>update()時に計算されます。
	 * </p>
	 */
	public boolean drawCull = false;
	
	
	/**
	 * When true, update places drawRect at negated x and draw applies canvas.scale(-1, 1). The
	 * mirrored rect therefore lands on the same screen area with the image flipped.
	 */
	public boolean reverse = false;
	
	/**
	 * <p>回転角度(0-360)をしめします。
	 * <br/>rotateCenterは保持している画像の中心をあらわす
	 * </p>
	 */
	private float rotate = 0;
	
	
	/**
	 * rotate時に使う中心だよ
	 */
	private PointF rotateCenter = new PointF();
	
	/**
	 * RangeOut判定
	 * <br/>normalViewCullで更新されます
	 */
	private boolean rangeOut = false;
	
	/**
	 * Fired by normalViewCull once each time the object returns on screen after having left it.
	 */
	private CallBack rangeInCallBack = null;
	
	/**
	 * Fired by normalViewCull once each time the object leaves the screen.
	 */
	private CallBack rangeOutCallBack = null;
	
	
	/**
	 * <p>相対座標を指定するよ。
	 * <br/>どの変化もこのoffset座標分ずれる(change,アニメーション、遷移等も)
	 * </p>
	 */
	public Point offset = new Point();
	
	/**
	 * The animation advanced by updateFrameAnimation; it is set to null when it finishes, is
	 * stopped, or is replaced.
	 */
	public FrameAnimation currentFrameAnimation = null;
	
	/**
	 * Animations are keyed by name; a callback in frameAnimationCallBacks under the same name runs
	 * when that animation finishes.
	 */
	public HashMap<String, FrameAnimation> frameAnimations = new HashMap<String, FrameAnimation>();
	public HashMap<String, FrameAnimationCallBack> frameAnimationCallBacks = new HashMap<String, FrameAnimationCallBack>();
	
	public Frame currentFrame = null;
	
	/**
	 * Every registered transition, including the wait transition, keyed by name; update steps each
	 * one that is running.
	 */
	public HashMap<String,Transition> transitions = new HashMap<String,Transition>();
	public HashMap<String,TransitionCallBack> transitionCallBacks = new HashMap<String,TransitionCallBack>();
	//transitionのリバース用コールバック
	public HashMap<String,TransitionCallBack> transitionReverseCallBacks = new HashMap<String,TransitionCallBack>();
	
	
	
	public TouchCallBack touchCallBack = null;
	
	/**
	 * <p>遷移トランジション</p>
	 * <br/>waitメソッドで使う
	 */
	private Transition waitTransition = null;
	/**
	 * Key of the wait transition in transitions and transitionCallBacks; adding another transition
	 * under this name replaces that map entry.
	 */
	private final String TRANSION_WAIT = "transition_wait";
	
	/**
	 * Called by waitEnd; startWait(long) leaves it unchanged, so an earlier callback fires again.
	 */
	private CallBack waitEndCallBack = null;
	
	/**
	 * Draw is skipped at once. Once a later update recomputes drawCull, the null bitmap still
	 * keeps draw empty until a pending change or a load sets a new one.
	 */
	public void remove() {
		drawCull = true;
		removeCallback();
		currentBitmap = null;
	}
	
	
	public void setYScaleByHeight(float height) {
		setYScaleByHeight(height, true);
	}
	
	/**
	 * <p>高さからScaleを設定する</p>
	 * @param height
	 * @param isHeightOnly
	 */
	public void setYScaleByHeight(float height, boolean isHeightOnly) {
		// With isHeightOnly only scaleY changes; otherwise both scales change to keep the aspect
		// ratio. Example: orgHeight 200 and height 100 give 0.5. Before any bitmap is set
		// orgHeight is 0, and the float division gives Infinity or NaN.
		if(isHeightOnly) {
			scaleY = (height / orgHeight());
		} else {
			scaleX = scaleY = (height / orgHeight());
			dLog(" height ", StringUtil.toStr(height)," orgHeight ", StringUtil.toStr(orgHeight())," SCALE ", StringUtil.toStr(scaleY));
		}
	}
	

	
	public void setXScaleByWidth(float width) {
		setXScaleByWidth(width, true);
	}
	
	/**
	 * Same rule as setYScaleByHeight, but from width: orgWidth 400 and width 100 give 0.25.
	 */
	public void setXScaleByWidth(float width, boolean isWidthOnly) {
		if(isWidthOnly) {
			scaleX = (width / orgWidth());
		} else {
			scaleX = scaleY = (width / orgWidth());
		}
	}
	
	
	public void setScale(float scale) {
		this.scaleY = scale;
		this.scaleX = scale;
	}


	/**
	 * グレースケールのBitmapとして読みます
	 * @param resId
	 */
	public void getGlayScaleBitmapFromResource(int resId) {
		// Like the other loaders below, it sets the bitmap at once rather than deferring it. When
		// the factory returns null, the current bitmap and orgRect stay as they are.
		final Bitmap bitmap = BitmapHolderFactory.getInstance().getGlayScaleBitmapFromResource(resId);
		if(bitmap != null) {
			setBitmap(bitmap);
		}
	}
	
	
	/**
	 * @param resStr
	 */
	public void getBitmapFromResource(String resStr) {
		final Bitmap bitmap = BitmapHolderFactory.getInstance().getBitmapFromResource(resStr);
		if(bitmap != null) {
			setBitmap(bitmap);
		}
	}	
	
	/**
	 * <p>ビットマップリソースを読んで、自分にセットする</p>
	 * <ul>
	 * <li>これはキャッシュを使います</li>
	 * </ul>
	 * @param resId
	 */
	public void getBitmapFromResource(int resId) {
		final Bitmap bitmap = BitmapHolderFactory.getInstance().getBitmapFromResource(resId);
		if(bitmap != null) {
			setBitmap(bitmap);
		}
	}
	
	/**
	 * <p>ビットマップリソースを読んで、自分にセットする</p>
	 * <ul>
	 * <li>これはキャッシュを使いません</li>
	 * </ul>
	 * @param resId
	 */
	public void getBitmapFromResourceNonCache(int resId) {
		final Bitmap bitmap = BitmapHolderFactory.getInstance().getBitmapFromResourceNonCache(resId);
		if(bitmap != null) {
			setBitmap(bitmap);
		}
	}
	
	/**
	 * 外部Zipファイルからビットマップを取得してくる
	 * @param imagesZip
	 * @param spriteName
	 * @param isExternal
	 */
	public boolean getBitmapFromZipNonCache(String imagesZip, String spriteName, boolean isExternal) {
		// Returns true only when the factory returned a bitmap and it was set.
		boolean rtn = false;
		final Bitmap bitmap = BitmapHolderFactory.getInstance().getBitmapFromZipNonCache(imagesZip, spriteName, isExternal);
		if(bitmap != null) {
			rtn = true;
			setBitmap(bitmap);
		}
		return rtn;
	}

	/**
	 * 外部Zipファイルからビットマップを取得してくる
	 * @param imagesZip
	 * @param spriteName
	 * @param isExternal
	 */
	public boolean getBitmapFromZip(String imagesZip, String spriteName, boolean isExternal) {
		boolean rtn = false;
		final Bitmap bitmap = BitmapHolderFactory.getInstance().getBitmapFromZip(imagesZip, spriteName, isExternal);
		if(bitmap != null) {
			rtn = true;
			setBitmap(bitmap);
		}
		return rtn;
	}
	
	/**
	 * @return 元画像の幅
	 */
	public int orgWidth() {
		// orgRect changes only in setBitmap, so this is 0 until a non-null bitmap is set.
		return orgRect.width();
	}

	/**
	 * @return 元画像の高さ
	 */
	public int orgHeight() {
		return orgRect.height();
	}

	
	public int getAlpha() {
		// Converts the paint's 0-255 alpha back to 0-100 with integer division, so the result
		// includes alphaRatio and can round down. For example, setAlpha(33) gives paint alpha 84,
		// and 8400/255 returns 32.
		return paint.getAlpha() * 100 / 255;
	}

	
	/**
	 * Set Aplha 0 - 100
	 * @param alpha
	 */
	public void setAlpha(int alpha) {
		// Maps 0-100 to 0-255, clamping out-of-range input, then applies alphaRatio. Example:
		// alpha 60 with ratio 0.5 gives 153, then 76.5, which rounds to 77. The raw value, even if
		// out of range, is stored for setAlphaRatio.
		float rtn = 0;
		if(alpha < 0) rtn = 0;
		else if (100 >= alpha) rtn = (alpha / 100f) * 255;
		else rtn = 255;
		this.alpha = alpha;
		paint.setAlpha( Math.round( Math.round(rtn) * this.alphaRatio) );
	}
	
	/**
	 * @param targetPaint
	 * @param pAlpha 0 - 100
	 */
	public void setAlpha(Paint targetPaint, int pAlpha) {
		// Applies to another Paint; it ignores alphaRatio and leaves this object's alpha
		// untouched.
		float rtn = 0;
		if (pAlpha < 0) {
			rtn = 0;
		} else if (100 >= pAlpha) {
			rtn = (pAlpha / 100f) * 255;
		}  else {
			rtn = 255;
		}
		targetPaint.setAlpha( Math.round(rtn) );
	}
	
	/**
	 * 0 - 1
	 * @param ratio
	 */
	public void setAlphaRatio(float ratio) {
		// The ratio is clamped to 0..1 and applied to the stored alpha, not to the current paint
		// alpha, so repeated calls do not compound. Example: alpha 100 with ratio 0.25 gives 255 ×
		// 0.25 = 63.75, which rounds to 64.
		if(ratio < 0) ratio = 0;
		else if(1 < ratio) ratio = 1;
		this.alphaRatio = ratio;
		float toSetAlpha = 0;
		if(alpha < 0) toSetAlpha = 0; 
		else if(100 < alpha) toSetAlpha = 255; 
		else toSetAlpha = Math.round((alpha / 100f) * 255);
		dLog(" NOW ALPHA " + Math.round((alphaRatio * (toSetAlpha))));
		paint.setAlpha(Math.round((alphaRatio * (toSetAlpha)))); 
	}
	
	
	/**
	 * 現在の幅
	 * @return
	 */
	public float getWidth() {
		// Scaled size, for example orgWidth 200 × scaleX 1.5 = 300.
		return scaleX * orgWidth();
	}
	
	public float getHeight() {
		return scaleY * orgHeight();
	}

	/**
	 * <p>globalRect　作成時に使う</p>
	 * @param parentX
	 * @param parentY
	 * @return
	 */
	public RectF setGlobalRect(int parentX, int parentY) {
		
		// align and valign turn x and y into the top-left corner for the scaled size, then the
		// parent position is added. The offset field is not included here, although it is in
		// drawRect. The same globalRect instance is overwritten and returned on every call.
		float h = getHeight();
		float w = getWidth();

		float toX = align.getBasePoint(x, w);
		float toY = valign.getBasePoint(y, h);
		toX += parentX;
		toY += parentY;
		
		globalRect.set(toX, toY, toX + w, toY + h);
		
		return globalRect;

	}

	
	public void update(long timeMills, int parentX, int parentY) {
		
		//frameAnimation
		updateFrameAnimation(timeMills);
		
		updateTransition(timeMills);
		
		updateBitmap();
		
		setGlobalRect(parentX, parentY);
		
		float width = getWidth();
		float height = getHeight();
		
		
		// drawRect uses offset but not the parent position, while globalRect uses the parent
		// position but not offset; culling tests globalRect.
		float toX = align.getBasePoint(x, width);
		float toY = valign.getBasePoint(y, height);
		
		toX = toX + offset.x;
		toY = toY + offset.y;
		
		// The rect is negated here because draw flips the canvas with scale(-1, 1), which maps it
		// back to toX..toX+width.
		if(reverse) {
			//反転
			drawRect.set(-toX - width, toY,
						 -toX, toY + height);
		} else {
			drawRect.set(toX, toY, 
					 toX + width, toY + height);
		}

		// Camera culling needs renderCamera to be set; otherwise culling is against the display
		// size.
		if(isCameraRelative) {
			//切り取り判定
			cameraCull();	 
		} else {
			normalViewCull();
		}
		
		
	}
	
	
	/**
	 * <p>予約されたbitmapの変更をこのタイミングで反映します。</p>
	 */
	public void updateBitmap() {
		
		// Recycles the bitmap that the previous call replaced, if recycle is true.
		if(beforeBitmap != null) {
			if(recycle) beforeBitmap.recycle();
			beforeBitmap = null;
		}
		
		//次回の変更bitmapが与えらえていたら
		if(changeBitmap != null) {
			// The outgoing bitmap is parked so the next call can recycle it. Resource loads below
			// call setBitmap directly, so the bitmap they replace is not parked.
			beforeBitmap = currentBitmap;
			setBitmap(changeBitmap);
			changeBitmap = null;
		}
		
		//次回の変更リソースが与えられていたら
		if(resourceInfo != null) {
			// RES loads by resource id and ZIP loads from a zip. Any other type loads nothing,
			// but the request is still cleared.
			switch(resourceInfo.getType()) {
			case BitmapHolderResource.RES://リソース指定
				getBitmapFromResource(resourceInfo.getResId());
			break;
			case BitmapHolderResource.ZIP:// Zipから指定の場合
				// The cache flag chooses between the cached and uncached zip loaders.
				if(resourceInfo.isCache())
					getBitmapFromZip(resourceInfo.getZipFileName(), resourceInfo.getEntryName(), resourceInfo.isExternal());
				else
					getBitmapFromZipNonCache(resourceInfo.getZipFileName(), resourceInfo.getEntryName(), resourceInfo.isExternal());
				
				
			break;
			}
			resourceInfo = null;
		}
		
	}
	
	/**
	 * サイズを取得しておきます
	 * @param bitmap
	 */
	public void setBitmap(Bitmap bitmap) {
		// orgRect is updated only for a non-null bitmap, so setting null keeps the old size for
		// getWidth and getHeight.
		if (bitmap != null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			orgRect.set(0, 0, w, h);
		}		
		currentBitmap = bitmap;
	}
	
	
	/**
	 * 通常の背景基準のカメラ
	 */
	public void normalViewCull() {
		
		int mWidth = DisplayInfo.getInstance().widthPixels();
		int mHeight = DisplayInfo.getInstance().heightPixels();
		
		//@normal用
		if( rotate == 0) {
			
			// Being invisible also culls, but range-out is judged on bounds alone. rangeOut makes
			// both callbacks edge-triggered, so each fires once per crossing. While invisible on
			// screen, the else branch is not reached, so range-in waits until the object is
			// visible again.
			if(globalRect.right < 0 || globalRect.left > mWidth || globalRect.bottom < 0 || globalRect.top > mHeight ||	!visible){
				drawCull = true;
				if((globalRect.right < 0 || globalRect.left > mWidth || globalRect.bottom < 0 || globalRect.top > mHeight) && !rangeOut) { //画面外にいる場合
					//コールバックメソッドが登録されていれば呼び出す
					dLog("#normalViewCull"," RANGE OUT ");
					if(rangeOutCallBack != null) rangeOutCallBack.callback();
					rangeOut = true;
				}
				
					
			} else {
				drawCull = false;
				if(rangeOut) {
					//ここで画面外だったら画面内に入ったとみなしコールバックを呼び出す
					dLog("#normalViewCull"," RANGE IN ");
					if(rangeInCallBack != null) rangeInCallBack.callback();
					rangeOut = false;
				}
				
			}
			
		} else {
			//@rotate用
			drawCull = !visible;
		}
	}
	
	
	public void cameraCull() {
		
		// globalRect is shifted by the camera position and compared with the viewport
		// 0..cameraWidth by 0..cameraHeight. When visible, drawRect is rebuilt in camera space. In
		// reverse mode cameraX is added because the rect is negated before the canvas flip. When
		// culled, drawRect keeps the value update gave it.
		float mWidth = getWidth();
		float mHeight = getHeight();
		
		//カメラ取得
		float cameraX = renderCamera.getX();
		float cameraY = renderCamera.getY();
		float cameraWidth = renderCamera.getWidth();
		float cameraHeight = renderCamera.getHeight();
		
		//カメラ基準
		float gRight = globalRect.right - cameraX;
		float gLeft = globalRect.left - cameraX;
		float gTop = globalRect.top - cameraY;
		float gBottom =  globalRect.bottom - cameraY;
		
		float toX = align.getBasePoint(x, mWidth);
		float toY = valign.getBasePoint(y, mHeight);
		
		toX = toX + offset.x;
		toY = toY + offset.y;
		
		//cameraCull用
		if( rotate == 0 ){
			
			if(gRight < 0 || gLeft > cameraWidth || gBottom < 0 || gTop > cameraHeight ||	!visible){
				drawCull = true;
			} else {
				drawCull = false;
				
				if(reverse) {
					//反転
					drawRect.set(-toX - mWidth + cameraX, toY - cameraY,
								 -toX + cameraX, toY + mHeight - cameraY);
				} else {
					drawRect.set(toX - cameraX, toY - cameraY, 
							 toX + mWidth - cameraX, toY + mHeight - cameraY);
				}
			}
			
		} else {
			drawCull = !visible;
		}
	}
	
	
	public Paint getPaint() {
		return paint;
	}
	

	/**
	 * 実際に画面に描画するやつ 
	 * @param canvas
	 */
	public void draw(Canvas canvas) {
		
		if(!drawCull) {
			// The rotation center is recomputed on every draw, so a value passed to
			// setRotateCenter does not last.
			settingRotateCenter();
			if(currentBitmap != null) {
				
				// rotate
				
				canvas.save();
				
				// save and restore keep the flip and rotation from leaking into later draws on the
				// same canvas. drawBitmap maps the whole orgRect into drawRect, which is where
				// scaling takes effect. debugDraw runs under the same transform so its outline
				// matches the image.
				if(reverse) {
					canvas.scale(-1, 1);
					canvas.rotate(rotate, rotateCenter.x, rotateCenter.y);
					canvas.drawBitmap(currentBitmap, orgRect, drawRect, getPaint());
					debugDraw(canvas);
				} else {
					canvas.scale(1, 1);
					canvas.rotate(rotate, rotateCenter.x, rotateCenter.y);
					canvas.drawBitmap(currentBitmap, orgRect, drawRect, getPaint());
					debugDraw(canvas);
				}
				
				canvas.restore();
			}
		}
	}
	
	public void debugDraw(Canvas canvas) {
		if(this.getIsDebug()) {
			canvas.drawRect(drawRect, debugPaint);
		}
	}
	
	
	public void settingRotateCenter() {
		if(reverse) {
			// The center is x and y plus half the original size, for example x 100 and orgWidth 50
			// give 125; in reverse the x part is negated to -125 to match the flipped canvas.
			// Scale, align and offset are not included.
			rotateCenter.set((-x - orgWidth()/2), (y + orgHeight()/2));
		} else {
			rotateCenter.set((x + orgWidth()/2), (y + orgHeight()/2));
		}
	}
	
	/**
	 * 変数をFrameに設定します
	 * @param frame
	 */
	public void setFrame(Frame frame) {
		
		// Each null field leaves the current value unchanged. Scale is applied before scaleX and
		// scaleY, so these can override it. Alpha goes through setAlpha, so alphaRatio applies,
		// and bitmapResId loads at once.
		if(frame.getX() != null) {
			x = frame.getX();
		}
		
		if(frame.getY() != null) {
			y = frame.getY();
		}
	
		if(frame.getReverse() != null) {
			reverse = frame.getReverse();
		}
		if(frame.getRotate() != null) {
			rotate = frame.getRotate();
		}
		if(frame.getFrameAnimation() != null) {
		}
		if(frame.getScale() != null) {
			scaleX = frame.getScale();
			scaleY = frame.getScale();
		}
		
		if(frame.getAlpha() != null) {
			setAlpha(frame.getAlpha().intValue());
		}
		if(frame.getVisible() != null) {
			visible = frame.getVisible();
		}
		
		if(frame.getScaleX() != null) {
			scaleX = frame.getScaleX();
		}
		
		if(frame.getScaleY() != null) {
			scaleY = frame.getScaleY();
		}
		
		if(frame.getBitmapResId() != null) {
			getBitmapFromResource(frame.getBitmapResId().intValue());
		}
		
	}
	
	
	
	public void addFrameAnimation(String key, FrameAnimation frameAnime) {
		frameAnimations.put(key, frameAnime);
	}
	
	public void addFrameAnimation( FrameAnimation frameAnime) {
		frameAnimations.put(frameAnime.getName(), frameAnime);
	}
	
	
	
	public void startFrameAnimation(String name) {
		startFrameAnimation(name, System.currentTimeMillis(), true);
	}
	
	public void startFrameAnimation(String name, boolean isComp) {
		startFrameAnimation(name, System.currentTimeMillis(), isComp);
	}
	
	public void startFrameAnimation(String name, long nowMills) {
		startFrameAnimation(name, nowMills, true);
	}
	
	public void startFrameAnimation(String name, long nowMills, boolean isComp) {
		// With isComp true, asking for the animation already current is ignored, so it can be
		// called every frame without restarting. With isComp false it always restarts. An unknown
		// name sets currentFrameAnimation to null without calling stop on the previous animation.
		if(currentFrameAnimation == null || !currentFrameAnimation.getName().equals(name) || !isComp) {
			currentFrameAnimation = frameAnimations.get(name);
			if(currentFrameAnimation != null) {
				currentFrame = currentFrameAnimation.start(nowMills);
			}
		}
	}
	
	
	public void stopFrameAnimation() {
		if(currentFrameAnimation != null) {
			currentFrameAnimation.stop();
			currentFrameAnimation = null;
		}
	}
	
	
	
	public void updateFrameAnimation(long nowMills) {
		
		if(currentFrameAnimation != null) {
			// The frame's bitmap is only queued; updateBitmap applies it later in the same update.
			Bitmap frameBitmap = currentFrameAnimation.update(nowMills);
			if(frameBitmap != null) {
				changeBitmap = frameBitmap;
			}
			if(currentFrameAnimation.getIsFinish()) {
				//いま動作中のFrameAnimationの終わり
				FrameAnimationCallBack faCallBack = frameAnimationCallBacks.get(currentFrameAnimation.getName());
				if(faCallBack != null) {
					faCallBack.callback();
				}
				currentFrameAnimation = null;
			}
			
		}
	}
	
	public void addTransition(String name, Transition transition) {
		transitions.put(name, transition);
	}
	
	public void addTransition(Transition transition) {
		// Keyed by the transition's own name field.
		transitions.put(transition.name, transition);
	}
	
	
	
	public Transition getTransition(String name) {
		Transition transition = transitions.get(name);
		return transition;
	}
	
	@Override
	public void startTransition(String name) {
		startTransition(name, System.currentTimeMillis());
	}
	

	public void startTransitionReverse(String name) {
		startTransition(name, System.currentTimeMillis(), true);
	}

	
	@Override
	public void startTransition(String name, long nowMills) {
		startTransition(name, nowMills, false);
	}
	
	public void startTransitionReverse(String name, long nowMills) {
		startTransition(name, nowMills, true);
	}
	
	public void startTransition(String name, long nowMills, boolean isReverse) {
		// The start hook, which does nothing in this class, runs before start. One step is then
		// applied at once, so start values show without waiting for the next update. An unknown
		// name does nothing.
		Transition transition = transitions.get(name);
		if(transition != null) {
			transition.isReverse = isReverse;
			setTransitionPropStart(name,transition.getProps());
			transition.start(nowMills);
			TransitionProperty[] props = transition.step(nowMills,transitionCallBacks,transitionReverseCallBacks);
			setTransitionStep(props);
		}
		
	}
	
	
	
	public void startTransitionReverse(String name, float percent) {
		startTransition(name, percent, true);
	}
	
	
	public void startTransition(String name, float percent) {
		startTransition(name, percent, false);
	}
	
	/**
	 * <p>指定した経過割合の時点から始める</p>
	 * @param name
	 * @param percent
	 * @param isReverse
	 */
	public void startTransition(String name, float percent, boolean isReverse) {
		startTransition(name, System.currentTimeMillis(),percent, isReverse);
	}
	
	
	public void startTransition(String name, long nowMills, float percent, boolean isReverse) {
		Transition transition = transitions.get(name);
		if(transition != null) {
			transition.isReverse = isReverse;
			setTransitionPropStart(name,transition.getProps());
			// Same as the time-only start, except start receives the elapsed fraction, so the
			// transition resumes partway through.
			transition.start(nowMills, percent, isReverse);
			TransitionProperty[] props = transition.step(nowMills,transitionCallBacks,transitionReverseCallBacks);
			setTransitionStep(props);
		}
	}
	
	
	
	@Override
	public void setTransitionPropStart(String transitonName,TransitionProperty[] prop) {
	}
	
	@Override
	public void stopTransition(String name) {
		// The name must be registered; otherwise get returns null and this throws
		// NullPointerException. Only isAnimate is cleared.
		transitions.get(name).isAnimate = false;
	}
	
	@Override
	public void stopAllTransitions() {
		Collection<Transition> trans = transitions.values();
		for(Iterator<Transition> iterator = trans.iterator(); iterator.hasNext();) {
			iterator.next().isAnimate = false;
		}
	}
	
	
	@Override
	public void updateTransition(long nowMills) {
		
		Collection<Transition> trans = transitions.values();
		for(Iterator<Transition> iterator = trans.iterator(); iterator.hasNext();) {
			Transition transition = iterator.next();
			// Only transitions both animating and running are stepped. HashMap order is
			// unspecified, so when two transitions drive the same property, which one wins is not
			// defined.
			if(transition.isAnimate && transition.isRun) {
				TransitionProperty[] props = transition.step(nowMills,transitionCallBacks,transitionReverseCallBacks);
				setTransitionStep(props);
			}
		} 
	}
	
	/**
	 * <p>指定した値に対するTransitionの経過パーセンテージを返す</p>
	 * @param name
	 * @param propName
	 * @param val
	 * @return 見つからない場合は-1
	 */
	@Override
	public float getTransitionElaspedPercent(String name, String propName,float val) {
		// Stays -1 when no transition has this name.
		float rtn = -1;
		Transition trans = transitions.get(name);
		if(trans != null) {
			rtn = trans.percentFromValue(propName,val);
		}
		return rtn;
	}
	

	/**
	 * <p>指定した経過割合をTransitionに適用する</p>
	 * @param name
	 * @param elaspedPercent
	 */
	public void transitionApply(String name, float elaspedPercent) {
		Transition trans = transitions.get(name);
		if(trans != null) {
			TransitionProperty[] props = trans.apply(elaspedPercent,transitionCallBacks,transitionReverseCallBacks);
			setTransitionStep(props);
		}
	}
	
	
	/**
	 * <p>現在のトランジションを設定する</p>
	 * @param props
	 */
	@Override
	public void setTransitionStep(TransitionProperty[] props) {
		// Property names map onto fields: x and y are rounded to int, alpha goes through setAlpha
		// on the 0-100 scale, and scale sets both axes. Any other name is ignored.
		for (int i = 0; i < props.length; i++) {
			TransitionProperty prop = props[i];
			
			if(prop.getName().equals("x")) {
				x = Math.round(prop.getCurrent());
				
			}
			else if(prop.getName().equals("y")) {
				
				y = Math.round(prop.getCurrent());
			}
			else if(prop.getName().equals("rotate")) {
				
				rotate = prop.getCurrent();
			}
			else if(prop.getName().equals("alpha")) {
				
				setAlpha(Math.round(prop.getCurrent()));
			}
			else if(prop.getName().equals("scaleX")) {
				scaleX = prop.getCurrent();
			}
			else if(prop.getName().equals("scaleY")) {
				scaleY = prop.getCurrent();
			}
			else if(prop.getName().equals("scale")) {
				setScale(prop.getCurrent());
			}
		}
		
	}
	
	
	
	
	public void initWait() {
		// Default duration is 1000 ms with linear easing. Its callback is registered under the
		// wait key in transitionCallBacks, which step receives, and it calls waitEnd.
		waitTransition = new Transition(TRANSION_WAIT, 1000L, new Linear());
		addTransition(waitTransition);
		transitionCallBacks.put(TRANSION_WAIT, new TransitionCallBack() {
			@Override
			public void callback() {
				waitEnd();
			}
		});
	}
	
	public void startWait(long waitTime, CallBack waitCallBack) {
		// Replaces the end callback, sets the duration and starts the wait transition from the
		// current time.
		this.waitEndCallBack = waitCallBack;
		waitTransition.setDuration(waitTime);
		startTransition(TRANSION_WAIT);
	}
	/**
	 * <p>簡易なTransitionを使って指定時間待ちます。</p>
	 * @param waitTime
	 */
	public void startWait(long waitTime) {
		waitTransition.setDuration(waitTime);
		startTransition(TRANSION_WAIT);
	}
	
	
	//Waitが終了したときに
	public void waitEnd() {
		if(waitEndCallBack != null) {
			waitEndCallBack.callback();
		}
	}
	
	
	
	
	
	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public float getScaleX() {
		return scaleX;
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	public Bitmap getCurrentBitmap() {
		return currentBitmap;
	}

	/**
	 * Bypasses setBitmap, so orgRect keeps the previous bitmap's size.
	 */
	public void setCurrentBitmap(Bitmap currentBitmap) {
		this.currentBitmap = currentBitmap;
	}

	public Bitmap getChangeBitmap() {
		return changeBitmap;
	}

	/**
	 * The new bitmap takes effect only when updateBitmap runs.
	 */
	public void setChangeBitmap(Bitmap changeBitmap) {
		this.changeBitmap = changeBitmap;
	}

	public BitmapHolderResource getResourceInfo() {
		return resourceInfo;
	}

	public void setResourceInfo(BitmapHolderResource resourceInfo) {
		this.resourceInfo = resourceInfo;
	}

	public PointF getRotateCenter() {
		return rotateCenter;
	}

	/**
	 * draw overwrites this point through settingRotateCenter, so the value set here lasts only
	 * until the next draw.
	 */
	public void setRotateCenter(PointF rotateCenter) {
		this.rotateCenter = rotateCenter;
	}

	public float getRotate() {
		return rotate;
	}

	public void setRotate(float rotate) {
		this.rotate = rotate;
	}

	public boolean getRangeOut() {
		return rangeOut;
	}

	/**
	 * Changing this flag changes whether normalViewCull next fires the range-in or range-out
	 * callback.
	 */
	public void setRangeOut(boolean rangeOut) {
		this.rangeOut = rangeOut;
	}

	public CallBack getRangeInCallBack() {
		return rangeInCallBack;
	}

	public void setRangeInCallBack(CallBack rangeInCallBack) {
		this.rangeInCallBack = rangeInCallBack;
	}

	public CallBack getRangeOutCallBack() {
		return rangeOutCallBack;
	}

	public void setRangeOutCallBack(CallBack rangeOutCallBack) {
		this.rangeOutCallBack = rangeOutCallBack;
	}

	public boolean getRecycle() {
		return recycle;
	}

	/**
	 * Affects only bitmaps parked in beforeBitmap by a changeBitmap swap.
	 */
	public void setRecycle(boolean recycle) {
		this.recycle = recycle;
	}

}
