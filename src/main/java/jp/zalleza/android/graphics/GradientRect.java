/*
 * Draws a GradientDrawable rectangle at this holder's position and fades it in or out through two
 * named alphaRatio transitions. Width and height set the drawable's local bounds, and draw
 * translates the canvas to the position, mirrored when reverse is set. Transition steps push the
 * eased alphaRatio into the drawable's 0–255 alpha. Callbacks keyed by the transition names run
 * fadeInEnd or fadeOutEnd, which call the optional user hooks. Each start method stops running
 * transitions and rewrites the start of its transition property before starting it.
 */
package jp.zalleza.android.graphics;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import jp.zalleza.android.graphics.transitions.Transition;
import jp.zalleza.android.graphics.transitions.TransitionCallBack;
import jp.zalleza.android.graphics.transitions.TransitionProperty;
import jp.zalleza.android.graphics.transitions.easing.Easing;
import jp.zalleza.android.graphics.transitions.easing.Swing;
import jp.zalleza.android.util.CallBack;

/**
 * グラデーション付きの四角を描画するクラス
 *
 */
public class GradientRect extends BitmapHolder {
	/**
	 * Alpha ratio restored by the no-argument setVisible.
	 */
	private float defaultAlphaRatio = 1.0f;
	private final String FADE_OUT = "fadeOut";
	private final String FADE_IN = "fadeIn";
	private float fadeInAlpha = 1.0f;
	private float fadeOutAlpha = 0.0f; //暗転時の透過率
	private Easing fadeEasing = new Swing();
	private long easeTime = 800;
	/**
	 * Kept from initTransition so each start method can reset the property's values in place.
	 */
	private TransitionProperty fadeInProp = null;
	private TransitionProperty fadeOutProp = null;
	private CallBack fadeOutEndCallBack = null;
	private CallBack fadeInEndCallBack = null;
	private GradientDrawable gradient = null;
	private float width = 0;
	private float height = 0;
	
	public GradientRect(GradientDrawable.Orientation orientate) {
		super();
		this.setIsDebug(false);
		// Default three-stop gradient from fully transparent to opaque black, laid out along the
		// given orientation.
		int[] colorList = {0x00000000, 0x77000000, 0xff000000};
		this.gradient = new GradientDrawable(orientate , colorList);
		this.initTransition();
	}

	public GradientRect(GradientDrawable.Orientation orientate, int[] gradientArray) {
		super();
		this.setIsDebug(false);
		this.gradient = new GradientDrawable(orientate , gradientArray );
		this.initTransition();
	}

	/**
	 * The easing and time must be assigned before initTransition, which builds both transitions
	 * from them.
	 */
	public GradientRect(GradientDrawable.Orientation orientate, int[] gradientArray, Easing easing, long easeTime) {
		super();
		this.setIsDebug(false);
		this.fadeEasing = easing;
		this.easeTime = easeTime;
		this.gradient = new GradientDrawable(orientate , gradientArray );
		this.initTransition();
	}

	public void draw(Canvas canvas) {
		if(!this.drawCull) {
			this.settingRotateCenter();
			canvas.save();
			if(this.reverse) {
				canvas.scale(-1, 1);
				canvas.rotate(this.getRotate(), this.getRotateCenter().x, this.getRotateCenter().y);
				// After scale(-1,1), translating by -x-width and drawing bounds 0..width covers
				// -x-width..-x, which mirrors back to x..x+width: the same on-screen span as the
				// unflipped branch.
				canvas.translate(-this.getX() - this.width, this.getY());
				this.innerDraw(canvas);
				this.debugDraw(canvas);
			} else {
				canvas.scale(1, 1);
				canvas.rotate(this.getRotate(), this.getRotateCenter().x, this.getRotateCenter().y);

				canvas.translate(this.getX(), this.getY());
				this.innerDraw(canvas);
				this.debugDraw(canvas);
			}
			canvas.restore();
		}
	}
	
	private void innerDraw(Canvas canvas) {
		gradient.draw(canvas);
	}
	
	public void setAlphaRatio(float ratio) {
		// Maps the clamped ratio to the drawable's alpha. For example, 0.5 gives Math.round(127.5)
		// = 128, any value above 1 gives 255 and any value below 0 gives 0.
		int alpha = ratio < 0 ? 0 : (ratio > 1f ? 255 :  Math.round(255f * ratio));
		if(this.gradient != null) {
			this.gradient.setAlpha(alpha);
		}
	}
	
	public void setVisible() {
		this.setVisible(true);
		this.setTouchable(true);
		this.setAlphaRatio(this.defaultAlphaRatio);
	}
	
	public void setInvisible() {
		this.setVisible(false);
		this.setTouchable(false);
		this.setAlphaRatio(0.0f);
	}
	
	private void initTransition() {
		Transition fadeOut = new Transition(FADE_OUT, this.easeTime, this.fadeEasing);
		this.fadeOutProp = fadeOut.addProp("alphaRatio", this.fadeInAlpha, this.fadeInAlpha, this.fadeOutAlpha);
		this.addTransition(fadeOut);
		
		Transition fadeIn = new Transition(FADE_IN, this.easeTime, this.fadeEasing);
		this.fadeInProp = fadeIn.addProp("alphaRatio", this.fadeOutAlpha, this.fadeOutAlpha, this.fadeInAlpha);
		this.addTransition(fadeIn);
		
		this.transitionCallBacks.put(FADE_OUT, new TransitionCallBack() {
			public void callback() {
				fadeOutEnd();
			}
		});
		
		this.transitionCallBacks.put(FADE_IN, new TransitionCallBack() {
			public void callback() {
				fadeInEnd();
			}
		});
	}
	
	public void startFadeIn() {
		this.dLog("START FADE HOLDER FADE IN");
		this.stopAllTransitions();
		// The fade-in restarts from the inherited alphaRatio field instead of a fixed value, and
		// heads for fadeInAlpha.
		this.fadeInProp.setProp(this.alphaRatio, this.alphaRatio, this.fadeInAlpha);
		this.setVisible(true);
		this.setTouchable(true);
		this.startTransition(FADE_IN);
	}
	
	/**
	 * startVal is first passed to setAlpha, then used as the start of the alphaRatio property
	 * before the transition heads for fadeInAlpha.
	 */
	public void startFadeIn(int startVal) {
		this.setAlpha(startVal);
		this.dLog("START FADE HOLDER FADE IN");
		this.stopAllTransitions();
		this.fadeInProp.setProp(startVal, startVal, this.fadeInAlpha);
		this.setVisible(true);
		this.setTouchable(true);
		this.startTransition(FADE_IN);
	}
	
	public void fadeInEnd() {
		// Touch is enabled again at the end, as it also is when the fade starts.
		this.setTouchable(true);
		if(this.fadeInEndCallBack != null) {
			this.fadeInEndCallBack.callback();
		}
	}

	public void startFadeOut() {
		this.dLog("START FADE HOLDER FADE OUT");
		this.setTouchable(false);
		// The start value is read from alphaRatio, so the fade-out begins from that field's value
		// and ends at fadeOutAlpha.
		this.fadeOutProp.setProp(this.alphaRatio, this.alphaRatio, this.fadeOutAlpha);
		this.stopAllTransitions();
		this.startTransition(FADE_OUT);
	}
	
	public void fadeOutEnd() {
		// The drawable is hidden only once the transition ends; after that the user hook runs.
		this.setVisible(false);
		if(this.fadeOutEndCallBack != null) {
			this.fadeOutEndCallBack.callback();
		}
	}
	
	@Override
	public void setTransitionStep(TransitionProperty[] props) {
		super.setTransitionStep(props);
		int len = props.length;
		for(int i = 0; i < len; i++) {
			TransitionProperty prop = props[i];
			if(prop.getName().equals("alphaRatio")) {
				dLog("ALPHA RATIO " + prop.getCurrent());
				this.setAlphaRatio(prop.getCurrent());
			}
		}
	}
	
	@Override
	public float getWidth() { return width; }
	public void setWidth(float width) {
		this.width = width;
		// Bounds are rebuilt from both sizes, rounded: width 10.6 with height 20.4 gives Rect(0,
		// 0, 11, 20). They start at 0,0 because draw translates the canvas to the position.
		this.gradient.setBounds(new Rect(0, 0, Math.round(width), Math.round(this.height)));
	}
	@Override
	public float getHeight() { return this.height; }
	public void setHeight(float height) {
		this.height = height;
		this.gradient.setBounds(new Rect(0, 0, Math.round(this.width), Math.round(this.height)));
	}
	
	public CallBack getFadeInEndCallBack() {
		return fadeInEndCallBack;
	}
	public void setFadeInEndCallBack(CallBack fadeInEndCallBack) {
		this.fadeInEndCallBack = fadeInEndCallBack;
	}
	public CallBack getFadeOutEndCallBack() {
		return fadeOutEndCallBack;
	}
	public void setFadeOutEndCallBack(CallBack fadeOutEndCallBack) {
		this.fadeOutEndCallBack = fadeOutEndCallBack;
	}
	public float getDefaultAlphaRatio() {
		return defaultAlphaRatio;
	}
	public void setDefaultAlphaRatio(float defaultAlphaRatio) {
		this.defaultAlphaRatio = defaultAlphaRatio;
	}

	public Easing getFadeEasing() {
		return fadeEasing;
	}

	/**
	 * initTransition runs only from the constructors, so changing the easing or time here does not
	 * change the transitions already built.
	 */
	public void setFadeEasing(Easing fadeEasing) {
		this.fadeEasing = fadeEasing;
	}

	public long getEaseTime() {
		return easeTime;
	}

	public void setEaseTime(long easeTime) {
		this.easeTime = easeTime;
	}

}
