/*
 * Looks up resources through the context held by ContextManager. rString returns "" when there is
 * no context, while getIntArray uses the context without a null check.
 */
package jp.zalleza.android.util;

import android.content.Context;

public class ResourceUtil {
	
	public static String rString(int id) {
		Context context = ContextManager.getInstance().getContext();
		String str = "";
		if (context != null) {
			str = context.getString(id);
		}
		return str;
	}


    public static int[] getIntArray(int resId) {
        Context context = ContextManager.getInstance().getContext();

        int[] array = context.getResources().getIntArray(resId);
        return array;
    }

}
