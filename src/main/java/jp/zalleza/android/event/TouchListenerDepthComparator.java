/*
 * Orders touch listeners by ascending depth, smaller depth first, with equal depths comparing as
 * zero.
 */
package jp.zalleza.android.event;

import java.util.Comparator;

public class TouchListenerDepthComparator implements Comparator {
	
	public TouchListenerDepthComparator() {
		super();
	}
	
	@Override
	public int compare(Object o1, Object o2)
	{
		// Passing anything but TouchListener objects throws ClassCastException.
		TouchListener t1 = (TouchListener)o1;
		TouchListener t2 = (TouchListener)o2;
		int rtn = 0;
		if (t1.getDepth() == t2.getDepth()) {
			rtn = 0;
		}
		else if (t1.getDepth() > t2.getDepth()) {
			rtn = 1;
		}
		else if (t1.getDepth() < t2.getDepth()) {
			rtn = -1;
		}
		return rtn;
	}
	
}
