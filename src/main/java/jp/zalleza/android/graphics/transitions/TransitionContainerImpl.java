/*
 * Holds named Transitions with their end and reverse-end callbacks and drives them from a
 * per-frame clock. startTransition passes the transition's properties to setTransitionPropStart
 * and then starts it. updateTransition steps each transition that is animating and not paused,
 * then hands the updated properties to setTransitionStep on stepSetTransitionContainer. That
 * container is this object unless another one was given to the constructor. Both hooks are empty
 * here, left for subclasses to fill.
 */
package jp.zalleza.android.graphics.transitions;

import java.util.Collection;
import java.util.HashMap;

import jp.zalleza.android.util.LogUtil;

public class TransitionContainerImpl extends LogUtil implements TransitionContainer {

	/**
	 * These instance maps hide the interface's static maps of the same names, so this class reads
	 * and writes its own per-instance maps.
	 */
	public HashMap<String, Transition> transitions = new HashMap<String, Transition>();
	public HashMap<String, TransitionCallBack> transitionCallBacks = new HashMap<String, TransitionCallBack>();
	public HashMap<String, TransitionCallBack> transitionReverseCallBacks = new HashMap<String, TransitionCallBack>();
	/**
	 * Receiver of each frame's updated properties; the no-argument constructor points it at this
	 * object.
	 */
	public TransitionContainer stepSetTransitionContainer = null;

	public TransitionContainerImpl() {
		super();
		stepSetTransitionContainer = this;
	}

	/**
	 * stepSetTransitionContainerがあるとupdateTransitionのときその参照のTransitionCotainerがTransitionPropertyを処理する<br>
	 * 父（このメソッドを呼び出すクラス）にupdateTransitionを実装し下のstepSetTransitionContainerは父のみにする<br>
	 * stepSetTransitionも父自身にしてよい
	 * 
	 * @param transitionContainer
	 */
	public TransitionContainerImpl(TransitionContainer transitionContainer) {
		super();
		stepSetTransitionContainer = transitionContainer;
	}

	@Override
	public void startTransition(String key) {
		startTransition(key, System.currentTimeMillis());
	}

	@Override
	public void startTransition(String key, long now) {
		Transition transition = transitions.get(key);
		if (transition != null) {
			// The start hook sees the properties before start sets the clock.
			setTransitionPropStart(key, transition.getProps());
			transition.start(now);
		}
	}

	@Override
	public void setTransitionPropStart(String transitionName, TransitionProperty[] prop) {
		// サブクラスでオーバーライドする
	}

	@Override
	public void stopTransition(String key) {
		// TODO 片側走行のみになってしまうので、全逆走Transitionなどは実装をよくしらべる
		Transition transition = transitions.get(key);
		if (transition != null) {
			// Only isAnimate is cleared, so updateTransition skips this transition; no callback
			// fires and the values stay where they were.
			transition.isAnimate = false;
		}
	}

	@Override
	public void stopAllTransitions() {
		Collection<Transition> trans = transitions.values();
		for (Transition transition : trans) {
			transition.isAnimate = false;
		}
	}

	@Override
	public void setTransitionStep(TransitionProperty[] props) {
		// サブクラスでオーバーライドする
	}

	@Override
	public void updateTransition(long now) {
		Collection<Transition> trans = transitions.values();
		for (Transition transition : trans) {
			// Paused transitions (isRun false) are skipped, as are finished or stopped ones.
			if (transition.isAnimate && transition.isRun) {
				TransitionProperty[] props = transition.step(now, transitionCallBacks, transitionReverseCallBacks);
				stepSetTransitionContainer.setTransitionStep(props);
			}
		}
	}

	@Override
	public float getTransitionElaspedPercent(String transitionKey, String propName, float val) {
		float rtn = -1f;
		Transition trans = transitions.get(transitionKey);
		if (trans != null) {
			// Returns -1 if either the transition or the property is missing.
			rtn = trans.percentFromValue(propName, val);
		}
		return rtn;
	}
}
