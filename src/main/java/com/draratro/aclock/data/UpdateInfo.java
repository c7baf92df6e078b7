/*
 * Carries a version number that is -1 until set, a per-language info text whose entries added by
 * language get ids ending in "_updateInfoText_", and an image path that starts empty.
 */
package com.draratro.aclock.data;

import jp.zalleza.android.util.LogUtil;

public class UpdateInfo extends LogUtil {

    private int version = -1;
    private I18nTextMap infoText = new I18nTextMap("updateInfoText");
    private String imagePath = "";


    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public I18nTextMap getInfoText() {
        return infoText;
    }

    public void setInfoText(I18nTextMap infoText) {
        this.infoText = infoText;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
