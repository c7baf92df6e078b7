/*
 * Fades a group of bitmap holders in and out by animating the group's alphaRatio between
 * fadeInAlpha and fadeOutAlpha. Every constructor calls initTransition, which registers FADE_OUT
 * and FADE_IN transitions with one alphaRatio property each, plus end callbacks to fadeOutEnd and
 * fadeInEnd. A fade start stops all transitions, resets its property range and starts its
 * transition. Each step reaches setTransitionStep, which passes the current value to
 * setAlphaRatio. Touch is removed when a fade-out starts and given back on fade-in, and visibility
 * is cleared only when a fade-out ends.
 */
package jp.zalleza.android.graphics;

import jp.zalleza.android.graphics.transitions.Transition;
import jp.zalleza.android.graphics.transitions.TransitionCallBack;
import jp.zalleza.android.graphics.transitions.TransitionProperty;
import jp.zalleza.android.graphics.transitions.easing.Easing;
import jp.zalleza.android.graphics.transitions.easing.Swing;
import jp.zalleza.android.util.CallBack;

public class FadeBitmapHolderGroup extends BitmapHolderGroup {
	/**
	 * Ratio that setVisible() applies at once; the fades use fadeInAlpha and fadeOutAlpha instead.
	 */
	private float defaultAlphaRatio = 1.0f;
	
	private final String FADE_OUT = "fadeOut";
	private final String FADE_IN = "fadeIn";
	
	private float fadeInAlpha = 1.0f;
	private float fadeOutAlpha = 0.0f;
	
	private Easing fadeEasing = new Swing();
	private long easeTime = 800;
	private TransitionProperty fadeInProp = null;
	private TransitionProperty fadeOutProp = null;
	
	private CallBack fadeOutEndCallBack = null;
	private CallBack fadeInEndCallBack = null;
	
	public FadeBitmapHolderGroup(){
		initTransition();
	}
	
	/**
	 * The alphas and timing must be set before initTransition, which reads them once to build both
	 * transitions.
	 */
	public FadeBitmapHolderGroup(Easing easing, long easeTime, float brightAlpha, float darkenAlpha){
		fadeEasing = easing;
		this.easeTime = easeTime;
		fadeInAlpha = brightAlpha;
		fadeOutAlpha = darkenAlpha;
		initTransition();
	}
	
	public FadeBitmapHolderGroup(Easing easing, long easeTime){
		fadeEasing = easing;
		this.easeTime = easeTime;
		initTransition();
	}
	
	public void setVisible(){
		setVisible(true);
		setTouchable(true);
		setAlphaRatio(defaultAlphaRatio);
	}
	
	public void setInvisible(){
		setVisible(false);
		setTouchable(false);
		setAlphaRatio(0.0f);
	}
	
	private void initTransition(){
		Transition fadeOut = new Transition(FADE_OUT, easeTime, fadeEasing);
		fadeOutProp = fadeOut.addProp("alphaRatio", fadeInAlpha, fadeInAlpha, fadeOutAlpha);
		this.addTransition(fadeOut);
		
		Transition fadeIn = new Transition(FADE_IN, easeTime, fadeEasing);
		fadeInProp = fadeIn.addProp("alphaRatio", fadeOutAlpha, fadeOutAlpha, fadeInAlpha);
		this.addTransition(fadeIn);
		
		transitionCallBacks.put(FADE_OUT, new TransitionCallBack(){
			public void callback(){
				fadeOutEnd();
			}
		});
		
		transitionCallBacks.put(FADE_IN, new TransitionCallBack(){
			public void callback(){
				fadeInEnd();
			}
		});
	}
	
	public void startFadeIn(){
		dLog("START FADE HOLDER FADE IN");
		stopAllTransitions();
		
		// Fade-in starts at the current ratio, so reversing a half-done fade-out at 0.5 runs from
		// 0.5 to fadeInAlpha.
		fadeInProp.setProp(alphaRatio, alphaRatio, fadeInAlpha);

		setVisible(true);
		setTouchable(true);
		
		startTransition(FADE_IN);
	}
	
	public void startFadeIn(int startVal){
		// Alpha is set to startVal at once, and then FADE_IN runs its ratio from startVal to
		// fadeInAlpha.
		setAlpha(startVal);
		
		dLog("START FADE HOLDER FADE IN");
		stopAllTransitions();
		
		float fadeEnd = fadeInAlpha;
		fadeInProp.setProp(startVal, startVal, fadeEnd);

		setVisible(true);
		setTouchable(true);
		
		startTransition(FADE_IN);
	}
	
	public void fadeInEnd(){
		setTouchable(true);
		
		if(fadeInEndCallBack != null){
			fadeInEndCallBack.callback();
		}
	}
	
	public void startFadeOut(){
		dLog("START FADE HOLDER FADE OUT");
		// Touch goes off before the fade so the fading group cannot be tapped; fadeInEnd turns it
		// back on.
		setTouchable(false);
		
		float fadeStart = alphaRatio;
		float fadeEnd = fadeOutAlpha;
		
		// The range runs from the current alphaRatio down to fadeOutAlpha, e.g. 0.6 to 0.0 if a
		// fade-in was cut short at 0.6.
		fadeOutProp.setProp(alphaRatio, fadeStart, fadeEnd);
		
		stopAllTransitions();
		startTransition(FADE_OUT);
	}
	
	public void fadeOutEnd(){
		// Hidden only here, after the fade-out ends, so the group is drawn through the whole fade.
		setVisible(false);
		
		if(fadeOutEndCallBack != null){
			fadeOutEndCallBack.callback();
		}
	}
	
	/***
	 * Adjust alpha value, when transiting state (e.g. fading effect)
	 */
	@Override
	public void setTransitionStep(TransitionProperty[] props){
		super.setTransitionStep(props);
		
		// Every property named alphaRatio is applied, after the parent has handled the step.
		for(int i = 0; i < props.length; i++){
			TransitionProperty prop = props[i];
			
			if(prop.getName().equals("alphaRatio")){
				dLog("ALPHA RATIO " + prop.getCurrent());
				
				setAlphaRatio( prop.getCurrent() );
			}
		}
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
	 * Only stored; initTransition ran in the constructor, so the registered transitions keep the
	 * easing and time from construction.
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
