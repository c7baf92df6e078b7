/*
 * Pairs a Heritage with the isRandam flag; the no-argument constructor leaves heritage null and
 * the flag false, and the one-argument constructor sets the flag to false explicitly.
 */
package com.draratro.aclock.data;

import jp.zalleza.android.util.LogUtil;

public class ThumbnailData extends LogUtil {

    private Heritage heritage = null;
    private boolean isRandam = false;

    public ThumbnailData() {
    }

    public ThumbnailData(Heritage heritage) {
        this.heritage = heritage;
        this.isRandam = false;
    }
    public ThumbnailData(boolean randam, Heritage heritage) {
        isRandam = randam;
        this.heritage = heritage;
    }

    public Heritage getHeritage() {
        return heritage;
    }

    public void setHeritage(Heritage heritage) {
        this.heritage = heritage;
    }

    public boolean isRandam() {
        return isRandam;
    }

    public void setRandam(boolean randam) {
        isRandam = randam;
    }
}
