/*
 * Holds a single eagerly created instance and a context; setContext ignores null, so the last
 * non-null context stays.
 */
package com.draratro.aclock;

import android.content.Context;

public class PermissionUtils {

    private static PermissionUtils mPERMISSION_UTILS = new PermissionUtils();

    private static PermissionUtils getInstance() {
        return mPERMISSION_UTILS;
    }

    private Context mContext;

    public void setContext(Context context) {
        if (context != null) {
            mContext = context;
        }
    }

}
