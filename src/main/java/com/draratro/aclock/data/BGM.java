package com.draratro.aclock.data;

import com.draratro.aclock.media.MusicPlayer;

import jp.zalleza.android.util.LogUtil;

/**
 * The music of a heritage, a row of v2_bgm. The id is the file name of the mp3 in the data
 * directory.
 */
public class BGM extends LogUtil {
    private String id = "";
    private int version = -1;
    private String name = "";
    private long fileSize = 0;
    private String checksum = "";
    private String downloadUrl = "";
    public BGM() {}
    public BGM(String id, int version, String name, long fileSize, String checksum, String downloadUrl) {
        this();
        this.id = id;
        this.version = version;
        this.name = name;
        this.fileSize = fileSize;
        this.checksum = checksum;
        this.downloadUrl = downloadUrl;
    }
    /**
     * Plays the file, looped, from external or internal storage. Returns its duration in
     * milliseconds, or -1 if it could not be played.
     */
    public int play(boolean isExternal) {
        return MusicPlayer.getInstance().setMusicPlay(id, isExternal, true);
    }
    /** getter & setter **/
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public int getVersion() {
        return version;
    }
    public void setVersion(int version) {
        this.version = version;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public long getFileSize() {
        return fileSize;
    }
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
    public String getChecksum() {
        return checksum;
    }
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
    public String getDownloadUrl() {
        return downloadUrl;
    }
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
