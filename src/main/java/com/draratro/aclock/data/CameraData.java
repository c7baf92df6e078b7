/*
 * Holds one camera's record: its id, version, display name, the paths of its image and logo inside
 * "v2_index.zip", and a map of link texts per language. The two full constructors differ only in
 * how the links are filled, either straight from CSV keys or through a given SQLiteDatabase. The
 * id and the map's prefix are kept in step: both constructors and setId set them together.
 */
package com.draratro.aclock.data;

import android.database.sqlite.SQLiteDatabase;

import com.badlogic.gdx.graphics.Pixmap;

import jp.zalleza.android.util.LogUtil;
import jp.zalleza.gdx.TextureUtils;

/**
 * A camera record. Its link texts use suffix "cameraUrl" and carry the camera id as prefix.
 */
public class CameraData extends LogUtil {
    private String id = "";
    private String name = "";
    private int version = -1;
    private String imagePath = "";
    private String logoPath = "";
    /**
     * Built at field initialisation, so every instance has a non-null link map, even one made with
     * the no-argument constructor.
     */
    private I18nTextMap link = new I18nTextMap("cameraUrl");
    public CameraData (){}
    /**
     * The prefix is set before the link texts are loaded from the CSV keys, so the map already
     * carries this camera id.
     */
    public CameraData (String id, int version, String name, String imagePath, String logoPath, String linkCsv) {
        this();
        this.id = id;
        link.setIdPrefix(id);
        this.version = version;
        this.name = name;
        this.imagePath = imagePath;
        this.logoPath = logoPath;
        this.link.setI18nTextFromCsvKeys(linkCsv);
    }
    public CameraData (String id, int version, String name, String imagePath, String logoPath, String linkCsv, SQLiteDatabase db) {
        this();
        this.id = id;
        link.setIdPrefix(id);
        this.version = version;
        this.name = name;
        this.imagePath = imagePath;
        this.logoPath = logoPath;
        // Same as the other constructor, except the link texts are read through the map's
        // transaction variant using db.
        this.link.setTransactionI18nTextFromCsvKeys(db, linkCsv);
    }
    public Pixmap getCameraImagePixmap() {
        // Uses the same zip and the same extra arguments as getCameraLogoPixmap, with the image
        // path instead of the logo path.
        return TextureUtils.loadPixmapFromZip("v2_index.zip", imagePath, false, 1);
    }
    /**
     * Reads logoPath from inside "v2_index.zip".
     */
    public Pixmap getCameraLogoPixmap() {
        return TextureUtils.loadPixmapFromZip("v2_index.zip", logoPath, false, 1);
    }
    /** getter & setter **/
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
        // Changing the id must also move the map's prefix, or later link keys would still carry
        // the old camera id.
        link.setIdPrefix(id);
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getImagePath() {
        return imagePath;
    }
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
    public String getLogoPath() {
        return logoPath;
    }
    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }
    /**
     * Returns the record's own map, so changes a caller makes to it show up in this record.
     */
    public I18nTextMap getLink() {
        return link;
    }
    public int getVersion() {
        return version;
    }
    public void setVersion(int version) {
        this.version = version;
    }
}
