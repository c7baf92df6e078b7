/*
 * Orders TouchCallBack objects by their listener's depth, ascending, so Collections.max picks the
 * deepest. Equal depths compare as 0, and an argument of another type fails with
 * ClassCastException.
 */
package jp.zalleza.android.event;

import java.util.Comparator;

/**
 * checkDepth.<br/>
 */
public class TouchCallBackDepthComparator implements Comparator {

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
