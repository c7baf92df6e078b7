package com.draratro.aclock.data;

import com.draratro.aclock.control.ResourceManager;

import jp.zalleza.android.util.LogUtil;

/**
 * One downloadable zip of a heritage, a row of v2_heritage_file. The id is also the file name in
 * the data directory and an entry of the heritage's file list.
 */
public class HeritageFile extends LogUtil {
    private String id = "";
    private int version = -1;
    private String downloadUrl = "";
    private String checksum = "";
    private long fileSize = 0;
    private int textureWidth = 0;
    private int currentVersion = -1;
    public HeritageFile() {}
    public HeritageFile(String id, int version, String downloadUrl, String checksum, long fileSize, int textureWidth, int currentVersion) {
        this();
        this.id = id;
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.checksum = checksum;
        this.fileSize = fileSize;
        this.textureWidth = textureWidth;
        this.currentVersion = currentVersion;
    }
    /**
     * The id is the heritage id plus ".zip", e.g. "paris" gives "paris.zip". It has no version in
     * it, so a newer file replaces the older one under the same name and row.
     */
    public void createId(String heritageId) {
        this.id = heritageId + ResourceManager.ZIP_SUFFIX;
    }
    /** getter & setter **/
    public String getId() {
        return id;
    }
    public int getVersion() {
        return version;
    }
    public void setVersion(int version) {
        this.version = version;
    }
    public String getDownloadUrl() {
        return downloadUrl;
    }
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    public String getChecksum() {
        return checksum;
    }
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
    public long getFileSize() {
        return fileSize;
    }
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
    public int getTextureWidth() {
        return textureWidth;
    }
    public void setTextureWidth(int textureWidth) {
        this.textureWidth = textureWidth;
    }
    public int getCurrentVersion() {
        return currentVersion;
    }
}
