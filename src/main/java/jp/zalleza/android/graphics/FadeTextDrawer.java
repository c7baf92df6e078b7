/*
 * Fades a TextDrawer's text in and out by running one of two named transitions on an alphaRatio
 * property. Each transition step passes the current value to setAlphaRatio, which reaches every
 * TextProperty. Callbacks keyed by the same names route to fadeInEnd and fadeOutEnd, which then
 * call the optional user hooks. startFadeIn and startFadeOut stop all running transitions first,
 * and a fade-out hides the drawer only when it finishes.
 */
package jp.zalleza.android.graphics;

import jp.zalleza.android.graphics.transitions.Transition;
import jp.zalleza.android.graphics.transitions.TransitionCallBack;
import jp.zalleza.android.graphics.transitions.TransitionProperty;
import jp.zalleza.android.graphics.transitions.easing.Easing;
import jp.zalleza.android.graphics.transitions.easing.Swing;
import jp.zalleza.android.util.CallBack;

public class FadeTextDrawer extends TextDrawer {
	private final String FADE_OUT = "fadeOut";
	private final String FADE_IN = "fadeIn";
	private Easing fadeEasing = new Swing();
	private long easeTime = 800;
	private CallBack fadeOutEndCallBack = null;
	private CallBack fadeInEndCallBack = null;
	/**
	 * Alpha ratio reached by the fade-in and used as the start of the fade-out; with fadeOutAlpha
	 * it bounds both fades.
	 */
	private float fadeInAlpha = 1.0f;
	private float fadeOutAlpha = 0.0f; //暗転時の透過率
	
	public FadeTextDrawer() {
		super();
		this.initTransition();
		this.setIsDebug(false);
	}

	public FadeTextDrawer(Easing easing, long easeTime) {
		super();
		this.fadeEasing = easing;
		this.easeTime = easeTime;
		this.initTransition();
		this.setIsDebug(false);
	}

	/**
	 * The alpha bounds must be assigned before initTransition, which passes these float values
	 * into both transitions; changing the fields later would not alter them.
	 */
	public FadeTextDrawer(Easing easing, long easeTime, float brightAlpha, float darkenAlpha) {
		super();
		this.fadeEasing = easing;
		this.easeTime = easeTime;
		this.fadeInAlpha = brightAlpha;
		this.fadeOutAlpha = darkenAlpha;
		this.initTransition();
		this.setIsDebug(false);
	}
	
	
	@Override
	public void setTransitionStep(TransitionProperty[] props) {
		super.setTransitionStep(props);
		int len = props.length;
		for(int i = 0; i < len; i++) {
			TransitionProperty prop = props[i];
			// Matched by the name given to addProp in initTransition; each step applies the eased
			// value, which setAlphaRatio clamps to 0..1.
			if(prop.getName().equals("alphaRatio")) {
				dLog("ALPHA RATIO " + prop.getCurrent());
				setAlphaRatio(prop.getCurrent());
			}
		}
	}
	
	public void setVisible() {
		this.setVisible(true);
		this.setTouchable(true);
		this.setAlphaRatio(1.0f);
	}
	
	public void setInvisible() {
		this.setVisible(false);
		this.setTouchable(false);
		this.setAlphaRatio(0.0f);
	}

	private void initTransition() {
		Transition fadeOut = new Transition(FADE_OUT, this.easeTime, this.fadeEasing);
		// Fade-out runs alphaRatio from fadeInAlpha to fadeOutAlpha, 1.0 down to 0.0 with the
		// defaults, over easeTime (800 by default).
		fadeOut.addProp("alphaRatio", this.fadeInAlpha, this.fadeInAlpha, this.fadeOutAlpha);
		this.addTransition(fadeOut);
		
		Transition fadeIn = new Transition(FADE_IN, this.easeTime, this.fadeEasing);
		fadeIn.addProp("alphaRatio", this.fadeOutAlpha, this.fadeOutAlpha, this.fadeInAlpha);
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
	
	/**
	 * Visible and touchable are set before the transition so the text shows for the whole fade;
	 * the fade-in restarts from the fixed fadeOutAlpha whatever the current alpha is.
	 */
	public void startFadeIn() {
		this.dLog("START FADE HOLDER FADE IN");
		this.stopAllTransitions();
		this.setVisible(true);
		this.setTouchable(true);
		this.startTransition(FADE_IN);
	}
	
	public void fadeInEnd() {
		if(this.fadeInEndCallBack != null) {
			this.fadeInEndCallBack.callback();
		}
	}

	/**
	 * Touch is cut at once, but the drawer stays visible until fadeOutEnd runs when the transition
	 * ends.
	 */
	public void startFadeOut() {
		this.dLog("START FADE HOLDER FADE OUT");
		this.setTouchable(false);
		this.stopAllTransitions();
		this.startTransition(FADE_OUT);
	}
	
	public void fadeOutEnd() {
		this.setVisible(false);
		if(this.fadeOutEndCallBack != null) {
			this.fadeOutEndCallBack.callback();
		}
	}
	
	public CallBack getFadeOutEndCallBack() {
		return fadeOutEndCallBack;
	}

	public void setFadeOutEndCallBack(CallBack fadeOutEndCallBack) {
		this.fadeOutEndCallBack = fadeOutEndCallBack;
	}

	public CallBack getFadeInEndCallBack() {
		return fadeInEndCallBack;
	}

	public void setFadeInEndCallBack(CallBack fadeInEndCallBack) {
		this.fadeInEndCallBack = fadeInEndCallBack;
	}

}
