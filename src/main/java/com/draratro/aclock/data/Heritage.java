/*
 * Holds one heritage record: its id and version, localized name and country text, attached photos
 * and files, camera, lens and background-music references, and download state. The two full
 * constructors turn CSV key lists and ids into objects through the operator singletons. One uses
 * their default lookups and the other uses a given SQLiteDatabase handle. Camera, lens and
 * downloaded-file data are kept only as ids and fetched on each call, with plain and db-handle
 * variants. getInRangePhoto picks the first attached photo whose range covers a date.
 */
package com.draratro.aclock.data;

import android.database.sqlite.SQLiteDatabase;

import com.draratro.aclock.db.BGMOperator;
import com.draratro.aclock.db.CameraDataOperator;
import com.draratro.aclock.db.HeritageFileOperator;
import com.draratro.aclock.db.HeritageOperator;
import com.draratro.aclock.db.HeritagePhotoOperator;
import com.draratro.aclock.db.LensDataOperator;

import java.util.ArrayList;
import java.util.Calendar;

import jp.zalleza.android.util.LogUtil;
import jp.zalleza.android.util.StringUtil;

public class Heritage extends LogUtil {

    /**
     * Also used as the id prefix of name and country; the constructors and setId keep the three in
     * step.
     */
    private String id = "";
    private int version = -1;
    /**
     * name and country are created with fixed keys and get the id prefix whenever the id is set
     * through a constructor or setId.
     */
    private I18nTextMap name = new I18nTextMap("name");
    private I18nTextMap country = new I18nTextMap("country");
    private ArrayList<HeritagePhoto> photoArray = new ArrayList<HeritagePhoto>();
    private String cameraId = "";
    private String lensId = "";
    private boolean isCommingSoon = false;
    private ArrayList<HeritageFile> fileArray = new ArrayList<HeritageFile>();
    /**
     * Only the id is stored; getDownloadedFile resolves it to a HeritageFile on every call.
     */
    private String downloadedFileId = "";
    private boolean downloaded = false;
    /**
     * downloadRequested and number are set by no constructor, so they start as false and 0 until
     * their setters run.
     */
    private boolean downloadRequested = false;
    private String defaultThumbnail = "";
    /**
     * Stays null until a constructor looks it up by bgmId or setBgm is called.
     */
    private BGM bgm = null;
    private int number = 0;
    private float wallpaperX = 0.0F;
    private float thumbnailX = 0.0F;

    public static Heritage getHeritageById(String varId) {
        // Delegates to the HeritageOperator singleton; what comes back for an unknown id is
        // decided there.
        HeritageOperator ope = HeritageOperator.getInstance();
        return ope.getHeritageById(varId);
    }

    public Heritage() {
        // Every constructor chains here, so debug logging is on for each Heritage.
        setIsDebug(true);
    }

    public Heritage(String id, int version, String nameCsv, String countryCsv, String photoCsv, String camera, String lens, boolean commingSoon, String fileCsv, String downloadedFile, boolean downloaded, String defaultThumbnail, String bgmId, float wallpaperX, float thumbnailX) {
        this();
        this.id = id;
        // The id prefix is applied to name and country before their CSV keys are read, in the same
        // order as the db-handle constructor. The photo and file lists returned by the operators
        // replace the empty defaults.
        setI18nTextMapNamePrefix(id);
        this.version = version;
        name.setI18nTextFromCsvKeys(nameCsv);
        country.setI18nTextFromCsvKeys(countryCsv);
        photoArray = HeritagePhotoOperator.getInstance().getHeritagePhotosByCsvKeys(photoCsv);
        cameraId = camera;
        lensId = lens;
        isCommingSoon = commingSoon;
        this.downloaded = downloaded;
        fileArray = HeritageFileOperator.getInstance().getHeritageFilesByCsvKeys(fileCsv);
        downloadedFileId = downloadedFile;
        this.defaultThumbnail = defaultThumbnail;
        bgm = BGMOperator.getInstance().getBGMById(bgmId);
        this.wallpaperX = wallpaperX;
        this.thumbnailX = thumbnailX;
    }

    /**
     * Same fields as the other constructor, but every lookup goes through the given database
     * handle. The id prefix is applied to name and country before their CSV keys are loaded.
     */
    public Heritage(SQLiteDatabase db, String id, int version, String nameCsv, String countryCsv, String photoCsv, String camera, String lens, boolean commingSoon, String fileCsv, String downloadedFile, boolean downloaded, String defaultThumbnail, String bgmId, float wallpaperX, float thumbnailX) {
        this();

        this.id = id;
        setI18nTextMapNamePrefix(id);
        this.version = version;
        name.setTransactionI18nTextFromCsvKeys(db, nameCsv);
        country.setTransactionI18nTextFromCsvKeys(db, countryCsv);
        photoArray = HeritagePhotoOperator.getInstance().getTransactionHeritagePhotosByCsvKeys(db, photoCsv);
        cameraId = camera;
        lensId = lens;
        isCommingSoon = commingSoon;
        this.downloaded = downloaded;
        fileArray = HeritageFileOperator.getInstance().getTransactionHeritageFilesByCsvKeys(db, fileCsv);
        downloadedFileId = downloadedFile;
        this.defaultThumbnail = defaultThumbnail;
        bgm = BGMOperator.getInstance().getTransactionBGMById(db, bgmId);
        this.wallpaperX = wallpaperX;
        this.thumbnailX = thumbnailX;
    }

    /**
     * Both maps get the same prefix; setName and setCountry replace a map without reapplying it.
     */
    private void setI18nTextMapNamePrefix(String prefix) {
        name.setIdPrefix(prefix);
        country.setIdPrefix(prefix);
    }

    public HeritagePhoto getCurrentPhoto() {
        // The same Calendar serves as both target and base, so this asks which photo covers the
        // current moment.
        Calendar now = Calendar.getInstance();
        return getInRangePhoto(now, now);
    }

    public HeritagePhoto getInRangePhoto(Calendar targetCal, Calendar baseCal) {
        HeritagePhoto rtn = null;

        // Photos are tried in list order and the first match wins, so order matters when ranges
        // overlap. An empty list or no match returns null.
        for (HeritagePhoto photo: photoArray) {
            if (photo.calendarInRange(targetCal, baseCal)) {
                rtn = photo;
                break;
            }
        }

        return rtn;
    }

    @Override
    public String toString() {
        // Covers the id, version, texts, camera and lens ids, photos, flags, files, downloaded
        // file id and default thumbnail; bgm, number, the download request and the two x values
        // are left out.
        return StringUtil.strJoin(new Object[]{" ID ",
                id,
                " version ",
                StringUtil.toStr(version),
                " name ",
                name.toString(),
                " country ",
                country.toString(),
                " camera ",
                cameraId,
                " lens ",
                lensId,
                " \n photoArray ",
                photoArray.toString(),
                " \n downloaded ",
                StringUtil.toStr(downloaded),
                " \n isComingSoon ",
                StringUtil.toStr(isCommingSoon),
                " downloaded ",
                StringUtil.toStr(downloaded),
                " \n fileArray ",
                fileArray.toString(),
                " \n downloadedFile ",
                downloadedFileId,
                " defaultThumbnail ",
                defaultThumbnail
        });
    }

    /**
     * Resolved on each call, so it reflects the current downloadedFileId. The two overloads taking
     * db below make the same call through the given database handle.
     */
    public HeritageFile getDownloadedFile() {
        return HeritageFileOperator.getInstance().getHeritageFileById(downloadedFileId);
    }

    public HeritageFile getDownloadedFile(SQLiteDatabase db) {
        return HeritageFileOperator.getInstance().getTransactionHeritageFileById(db, downloadedFileId);
    }

    public HeritageFile getDownloadedFileTransaction(SQLiteDatabase db) {
        return HeritageFileOperator.getInstance().getTransactionHeritageFileById(db, downloadedFileId);
    }

    public CameraData getCameraDataTransaction(SQLiteDatabase db) {
        return CameraDataOperator.getInstance().getTransactionCameraDataById(db, cameraId);
    }

    public CameraData getCameraData() {
        return CameraDataOperator.getInstance().getCameraDataById(cameraId);
    }

    public LensData getLensData() {
        return LensDataOperator.getInstance().getLensDataById(lensId);
    }

    public LensData getLensDataTransaction(SQLiteDatabase db) {
        return LensDataOperator.getInstance().getTransactionLensDataById(db, lensId);
    }

    // following are setter & getter

    public void addHeritagePhoto(HeritagePhoto heritagePhoto) {
        photoArray.add(heritagePhoto);
    }

    public void removeHeritagePhoto(HeritagePhoto heritagePhoto) {
        photoArray.remove(heritagePhoto);
    }

    /**
     * Stores the caller's list itself, and getHeritagePhotoArray returns that same list.
     * addHeritagePhoto and removeHeritagePhoto then change it in place, so the change shows
     * through every reference to it.
     */
    public void setHeritagePhotoArray(ArrayList<HeritagePhoto> toSetArray) {
        photoArray = toSetArray;
    }

    public ArrayList<HeritagePhoto> getHeritagePhotoArray() {
        return photoArray;
    }

    public String getCsvHeritagePhotoIDs() {
        // Joins ids with commas and no spaces, e.g. photos with ids p1 and p2 give "p1,p2"; an
        // empty list gives an empty string.
        StringBuffer buf = new StringBuffer();
        for (HeritagePhoto photo: photoArray) {
            if (buf.length() > 0) {
                buf.append(",");
            }
            buf.append(photo.getId());
        }
        return buf.toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // Reapplies the prefix so name and country follow the new id.
        this.id = id;
        setI18nTextMapNamePrefix(id);
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public I18nTextMap getName() {
        return name;
    }

    /**
     * Takes the map as given; its prefix is not set from id here.
     */
    public void setName(I18nTextMap name) {
        this.name = name;
    }

    public I18nTextMap getCountry() {
        return country;
    }

    public void setCountry(I18nTextMap country) {
        this.country = country;
    }

    public boolean isCommingSoon() {
        return isCommingSoon;
    }

    public void setCommingSoon(boolean commingSoon) {
        isCommingSoon = commingSoon;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getDefaultThumbnail() {
        return defaultThumbnail;
    }

    public void setDefaultThumbnail(String defaultThumbnail) {
        this.defaultThumbnail = defaultThumbnail;
    }

    public String getCsvFileIDs() {
        // Same comma joining as getCsvHeritagePhotoIDs, done over fileArray.
        StringBuffer buf = new StringBuffer();
        for (HeritageFile file: fileArray) {
            if (buf.length() > 0) {
                buf.append(",");
            }
            buf.append(file.getId());
        }
        return buf.toString();
    }

    public ArrayList<HeritageFile> getFileArray() {
        return fileArray;
    }

    /**
     * Stores the caller's list itself, which getFileArray then returns, so later changes made
     * through either reference show in the other.
     */
    public void setFileArray(ArrayList<HeritageFile> fileArray) {
        this.fileArray = fileArray;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getLensId() {
        return lensId;
    }

    public void setLensId(String lensId) {
        this.lensId = lensId;
    }

    public String getDownloadedFileId() {
        return downloadedFileId;
    }

    public void setDownloadedFileId(String downloadedFileId) {
        this.downloadedFileId = downloadedFileId;
    }

    public BGM getBgm() {
        return bgm;
    }

    public void setBgm(BGM bgm) {
        this.bgm = bgm;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean isDownloadRequested() {
        return downloadRequested;
    }

    public void setDownloadRequested(boolean downloadRequested) {
        this.downloadRequested = downloadRequested;
    }

    public float getWallpaperX() {
        return wallpaperX;
    }

    public void setWallpaperX(float wallpaperX) {
        this.wallpaperX = wallpaperX;
    }

    public float getThumbnailX() {
        return thumbnailX;
    }

    public void setThumbnailX(float thumbnailX) {
        this.thumbnailX = thumbnailX;
    }
}
