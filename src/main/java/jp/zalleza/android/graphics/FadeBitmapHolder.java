/*
 * Fades a bitmap holder in and out on an integer alpha scale of 0 to 100, and can shift it by one
 * pixel in a slow loop. Fading uses a single FADE_IN transition on the alpha property. It plays
 * forward to fade in and in reverse to fade out; the forward end callback reaches fadeInEnd and
 * the reverse one reaches fadeOutEnd. The shift uses MOVE_Y and MOVE_X transitions whose end
 * callbacks start each other, so one startMoveY call keeps y and x stepping out and back in turn.
 * Every fade start first calls stopAllTransitions.
 */
package jp.zalleza.android.graphics;

import jp.zalleza.android.graphics.transitions.Transition;
import jp.zalleza.android.graphics.transitions.TransitionCallBack;
import jp.zalleza.android.graphics.transitions.TransitionProperty;
import jp.zalleza.android.graphics.transitions.easing.Easing;
import jp.zalleza.android.graphics.transitions.easing.Linear;
import jp.zalleza.android.graphics.transitions.easing.Swing;
import jp.zalleza.android.util.CallBack;

public class FadeBitmapHolder extends BitmapHolder {
	public static final String FADE_IN = "fadeIn";
	public static final String FADE_OUT = "fadeOut";
	
	/**
	 * When false, fadeOutEnd hides the holder after the fade-out. When true, the holder stays
	 * visible at whatever alpha the reverse fade left.
	 */
	private boolean fadeOutEndVisible = false;
	
	private Easing fadeEasing = new Swing();
	private long easeTime = 800;
	private TransitionProperty fadeInProp = null;
	/**
	 * Kept so that the duration overloads can change the one transition that both fade directions
	 * share.
	 */
	private Transition fadeIn = null;
	
	private int heightPixels = 0;
	private int widthPixels = 0;
	
	private CallBack fadeOutEndCallBack = null;
	private CallBack fadeInEndCallBack = null;
	
	public FadeBitmapHolder(){
		super();
		
		initTransition();
	}
	
	public FadeBitmapHolder(Easing easing, long easeTime){
		super();
		fadeEasing = easing;
		this.easeTime = easeTime;
		
		initTransition();
	}
	
	public void setVisible(){
		setVisible(true);
		setTouchable(true);
		setAlpha(100);
	}
	
	public void setInvisible(){
		setVisible(false);
		setTouchable(false);
		setAlpha(0);
	}

	private void initTransition(){
		//transition fade
		fadeIn = new Transition(FADE_IN, easeTime, fadeEasing);
		// The range 0 to 100 matches the scale setAlpha takes, unlike the 0 to 1 ratio used by the
		// other fading classes here.
		fadeInProp = fadeIn.addProp("alpha", 0, 0, 100);
		this.addTransition(fadeIn);
		
		// The reverse end of FADE_IN means a fade-out finished, so it goes to fadeOutEnd; the
		// forward end below goes to fadeInEnd.
		transitionReverseCallBacks.put(FADE_IN, new TransitionCallBack(){
			public void callback(){
				fadeOutEnd();
			}
		});
		
		transitionCallBacks.put(FADE_IN, new TransitionCallBack(){
			public void callback(){
				fadeInEnd();
			}
		});
		
		// The movement transitions are registered here but not started; a caller starts the loop
		// with startMoveY.
		initMoveTransition();
	}
	
	public void startFadeIn(){
		dLog("START FADE HOLDER FADE IN");
		stopAllTransitions();
		
		// Resetting the range undoes a narrower one left by startFadeIn(int), so this overload
		// always fades from 0.
		fadeInProp.setProp(0, 0, 100);

		setVisible(true);
		setTouchable(true);
		
		startTransition(FADE_IN);
	}
	
	/**
	 * Starts partway at percent and keeps the range as it is, so a previous startFadeIn(int) still
	 * decides where the fade begins.
	 */
	public void startFadeIn(float percent){
		stopAllTransitions();

		setVisible(true);
		setTouchable(true);
		
		startTransition(FADE_IN, percent);
	}
	
	/**
	 * Java picks this overload for a plain int, so startFadeIn(30) fades from 30 to 100; a
	 * duration needs a long such as 500L.
	 */
	public void startFadeIn(int startVal){
		setAlpha(startVal);
		
		dLog("START FADE HOLDER FADE IN");
		stopAllTransitions();
		
		int fadeEnd = 100;
		fadeInProp.setProp(startVal, startVal, fadeEnd);

		setVisible(true);
		setTouchable(true);
		
		startTransition(FADE_IN);
	}
	
	/**
	 * The new duration stays on the shared transition, so later fade-ins and fade-outs use it too.
	 */
	public void startFadeIn(long dur){
		fadeIn.setDuration(dur);
		startFadeIn();
	}
	
	public void fadeInEnd(){
		if(fadeInEndCallBack != null){
			fadeInEndCallBack.callback();
		}
	}
	
	public void startFadeOut(){
		dLog("START FADE HOLDER FADE OUT");
		setTouchable(false);
		
		stopAllTransitions();
		// Fade-out replays FADE_IN backwards over the range it last held, so after startFadeIn(30)
		// it runs from 100 toward 30, not 0.
		startTransitionReverse(FADE_IN);
	}
	
	public void startFadeOut(float percent){
		setTouchable(false);
		
		stopAllTransitions();
		startTransitionReverse(FADE_IN, percent);
	}
	
	public void startFadeOut(long dur){
		fadeIn.setDuration(dur);
		startFadeOut();
	}
	
	public void fadeOutEnd(){
	
		setVisible(fadeOutEndVisible);
		
		if(fadeOutEndCallBack != null){
			fadeOutEndCallBack.callback();
		}
	}
	
	/**
	 * Places the fade at a fixed point of FADE_IN without animating it; all three apply methods
	 * use that transition.
	 */
	public void applyFade(float percent){
		transitionApply(FADE_IN, percent);
	}
	
	public void applyFadeIn( float percent ){
		transitionApply(FADE_IN, percent);
	}
	
	public void applyFadeOut(float percent){
		transitionApply(FADE_IN, percent);
	}

	/**
	 * Each movement leg shifts MOVE_PIXEL pixels over moveEasetime with linear easing, so a full
	 * loop of four legs takes four times moveEasetime.
	 */
	private final String MOVE_Y = "burn-in-move_y";
	private final String MOVE_X = "burn-in-move_x";
	private TransitionProperty moveYProp = null;
	private TransitionProperty moveXProp = null;
	
	private Easing moveEasing = new Linear();
	private long moveEasetime = 30000;
	private int MOVE_PIXEL = 1;
	
	private void initMoveTransition(){
		//transition move y
		Transition moveY = new Transition(MOVE_Y, moveEasetime, moveEasing);
		moveYProp = moveY.addProp("y", 0, 0, 1);
		this.addTransition(moveY);
		
		//transition move x;
		Transition moveX = new Transition(MOVE_X, moveEasetime, moveEasing);
		moveXProp = moveX.addProp("x", 0, 0, 1);
		this.addTransition(moveX);
		
		//y 
		transitionCallBacks.put(MOVE_Y, new TransitionCallBack(){
			public void callback() {
				startMoveX();
			}
		});
		
		transitionReverseCallBacks.put(MOVE_Y, new TransitionCallBack(){
			public void callback() {
				startMoveXReverse();
			}
		});
		
		//x 
		transitionCallBacks.put(MOVE_X, new TransitionCallBack(){
			public void callback() {
				startMoveYReverse();
			}
		});
		
		transitionReverseCallBacks.put(MOVE_X, new TransitionCallBack(){
			public void callback() {
				startMoveY();
			}
		});
	}
	
	/**
	 * The range is read from getY() each time so the loop follows the current position; from y =
	 * 10 it animates y from 10 to 11.
	 */
	public void startMoveY(){
		moveYProp.setProp(getY(), getY(), getY() + MOVE_PIXEL);
		startTransition(MOVE_Y);
	}
	
	public void startMoveYReverse(){
		// The range is set from one pixel less up to the current value and then played in reverse,
		// so from y = 11 it runs back to 10.
		int start = getY() - MOVE_PIXEL;
		int current = getY();
		moveYProp.setProp(start, start, current);
		startTransitionReverse(MOVE_Y);
	}
	
	public void startMoveX(){
		moveXProp.setProp(getX(), getX(), getX() + MOVE_PIXEL);
		startTransition(MOVE_X);
	}
	
	public void startMoveXReverse(){
		int start = getX() - MOVE_PIXEL;
		int current = getX();
		moveXProp.setProp(start, start, current);
		startTransitionReverse(MOVE_X);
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

	public TransitionProperty getFadeInProp() {
		return fadeInProp;
	}

	public void setFadeInProp(TransitionProperty fadeInProp) {
		this.fadeInProp = fadeInProp;
	}

	public boolean getFadeOutEndVisible() {
		return fadeOutEndVisible;
	}

	public void setFadeOutEndVisible(boolean fadeOutEndVisible) {
		this.fadeOutEndVisible = fadeOutEndVisible;
	}
	
	
}
