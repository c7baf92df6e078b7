/*
 * Holds metadata: a database version with its download URI and checksum, a web info version, text
 * and URL, and a support flag that starts as true. The web info text is an I18nTextMap keyed by
 * language; addWebInfoText fills it and localWebInfoText resolves it for the device locale.
 */
package com.draratro.aclock.data;

import jp.zalleza.android.util.LogUtil;

public class MetaInfo extends LogUtil {
    /**
     * -1 marks a version not yet set, here and in webInfoVersion.
     */
    private int dbVersion = -1;
    private String downloadUri = "";
    private String checksum = "";
    private int webInfoVersion = -1;
    private I18nTextMap webInfoText = new I18nTextMap("webInfoText");
    private String webInfoUrl = "";
    private boolean isSupport = true;
    public int getWebInfoVersion  () {
        return webInfoVersion;
    }
    public void setWebInfoVersion (int v) {
        this.webInfoVersion = v;
    }
    /**
     * Stores the text under lang; with the empty id prefix its id is "_webInfoText_", and a second
     * call for the same lang replaces the first.
     */
    public void addWebInfoText(String lang, String value) {
        this.webInfoText.put(lang, value);
    }
    /**
     * Throws NullPointerException through getLangValue if no text was added for the device locale,
     * its language or "en".
     */
    public String localWebInfoText () {
        return this.webInfoText.localText();
    }

    public I18nTextMap getWebInfoText() {
        return this.webInfoText;
    }
    public String getWebInfoUrl() {
        return this.webInfoUrl;
    }
    public void setWebInfoUrl(String value) {
        this.webInfoUrl = value;
    }
    public boolean isSupport() {
        return isSupport;
    }
    public void setSupport(boolean bool) {
        this.isSupport = bool;
    }

    /** getter & setter **/
    public int getDbVersion() {
        return dbVersion;
    }
    public void setDbVersion(int dbVersion) {
        this.dbVersion = dbVersion;
    }
    public String getDownloadUri() {
        return downloadUri;
    }
    public void setDownloadUri(String downloadUri) {
        this.downloadUri = downloadUri;
    }
    public String getChecksum() {
        return checksum;
    }
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
}
