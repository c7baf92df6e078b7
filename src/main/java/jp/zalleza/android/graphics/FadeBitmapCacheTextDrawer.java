/*
 * Fades a bitmap-cached text drawer in and out by animating its alphaRatio between fadeInAlpha and
 * fadeOutAlpha. Every constructor calls initTransition, which registers FADE_OUT and FADE_IN
 * transitions, each with one alphaRatio property, plus end callbacks that reach fadeOutEnd and
 * fadeInEnd. startFadeIn and startFadeOut reset the property range, stop every running transition
 * and start their own. Each step then reaches setTransitionStep, which copies the property's
 * current value into setAlphaRatio. Touch is dropped when a fade-out starts and restored by
 * fade-in, and visibility is cleared only when a fade-out ends.
 */
package jp.zalleza.android.graphics;

import jp.zalleza.android.graphics.transitions.Transition;
import jp.zalleza.android.graphics.transitions.TransitionCallBack;
import jp.zalleza.android.graphics.transitions.TransitionProperty;
import jp.zalleza.android.graphics.transitions.easing.Easing;
import jp.zalleza.android.graphics.transitions.easing.Swing;
import jp.zalleza.android.util.CallBack;

public class FadeBitmapCacheTextDrawer extends BitmapCacheTextDrawer {
	/**
	 * Ratio that setVisible() applies at once, with no fade; the fades end at fadeInAlpha or
	 * fadeOutAlpha instead.
	 */
	private float defaultAlphaRatio = 1.0f;
	
	private final String FADE_OUT = "fadeOut";
	private final String FADE_IN = "fadeIn";
	
	/**
	 * Ratio bounds of the two fades: FADE_IN ends at fadeInAlpha and FADE_OUT at fadeOutAlpha. The
	 * four-argument constructor sets them from brightAlpha and darkenAlpha.
	 */
	private float fadeInAlpha = 1.0f;
	private float fadeOutAlpha = 0.0f;
	
	private Easing fadeEasing = new Swing();
	private long easeTime = 800;
	private TransitionProperty fadeInProp = null;
	private TransitionProperty fadeOutProp = null;
	
	private CallBack fadeOutEndCallBack = null;
	private CallBack fadeInEndCallBack = null;
	
	public FadeBitmapCacheTextDrawer(){
		initTransition();
		setIsDebug(false);
	}
	
	/**
	 * The fields are assigned before initTransition because it reads them to build both
	 * transitions; assigned after it, the defaults would already be in the transitions.
	 */
	public FadeBitmapCacheTextDrawer(Easing easing, long easeTime, float brightAlpha, float darkenAlpha){
		fadeEasing = easing;
		this.easeTime = easeTime;
		fadeInAlpha = brightAlpha;
		fadeOutAlpha = darkenAlpha;
		initTransition();
	}
	
	public FadeBitmapCacheTextDrawer(Easing easing, long easeTime){
		fadeEasing = easing;
		this.easeTime = easeTime;
		
		initTransition();
		setIsDebug(false);
	}
	
	public void setVisible(){
		setVisible(true);
		setTouchable(true);
		setAlphaRatio(defaultAlphaRatio);
	}
	
	/**
	 * Hides at once with ratio 0, not fadeOutAlpha, and does not stop a running transition.
	 */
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
		
		// Maps each transition name to the method run when it finishes, so that hiding on fade-out
		// happens at the end rather than at the start.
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
		
		// Starting from the current alphaRatio lets a fade-in that interrupts a half-done fade-out
		// continue from where it is, e.g. 0.4 to 1.0, instead of jumping to 0.
		fadeInProp.setProp(alphaRatio, alphaRatio, fadeInAlpha);

		// Made visible and touchable at the start, so the text shows during the whole fade and not
		// only at its end.
		setVisible(true);
		setTouchable(true);
		
		startTransition(FADE_IN);
	}
	
	public void startFadeIn(int startVal){
		setAlpha(startVal);
		
		dLog("START FADE HOLDER FADE IN");
		stopAllTransitions();
		
		// startVal is an alpha of 0-100, as setAlpha takes it; the fade runs on the 0-1 ratio.
		float fadeStart = startVal / 100f;
		float fadeEnd = fadeInAlpha;
		fadeInProp.setProp(fadeStart, fadeStart, fadeEnd);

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
		// Touch is cut before the fade starts so fading text cannot be tapped; fadeInEnd gives it
		// back.
		setTouchable(false);
		
		float fadeStart = alphaRatio;
		float fadeEnd = fadeOutAlpha;
		
		// The range runs from the current alphaRatio to fadeOutAlpha, e.g. 0.7 to 0.0 after a
		// fade-in cut short at 0.7.
		fadeOutProp.setProp(alphaRatio, fadeStart, fadeEnd);
		
		stopAllTransitions();
		startTransition(FADE_OUT);
	}
	
	public void fadeOutEnd(){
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
	 * Only the constructors call initTransition, so changing the easing or time here does not
	 * rebuild the transitions already registered.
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

	public TransitionProperty getFadeInProp() {
		return fadeInProp;
	}

	/**
	 * startFadeIn calls setProp on the value held here, so it must not be null.
	 */
	public void setFadeInProp(TransitionProperty fadeInProp) {
		this.fadeInProp = fadeInProp;
	}

	public TransitionProperty getFadeOutProp() {
		return fadeOutProp;
	}

	public void setFadeOutProp(TransitionProperty fadeOutProp) {
		this.fadeOutProp = fadeOutProp;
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
