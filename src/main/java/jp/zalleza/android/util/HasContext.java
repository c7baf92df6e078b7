package jp.zalleza.android.util;

import android.content.Context;

/**
 * Base class for helpers that hold the Context they were made with.
 */
public class HasContext extends LogUtil {

	protected Context context = null;

	public HasContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

}
