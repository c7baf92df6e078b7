/*
 * Builds Heritage records from an XML pull parser, walking events from the current position until
 * the heritage_root end tag. Child elements of a heritage set its id, version, coming-soon flag,
 * localized name and country, default thumbnail, camera and lens ids and x offsets. File, photo
 * and bgm elements are built from their attributes and attached. Photos are chained so each one's
 * end time is the next one's start time, and the last wraps round to the first. I/O and parse
 * errors end the walk, and the heritages completed so far are returned.
 */
package com.draratro.aclock.xml;

import com.draratro.aclock.data.BGM;
import com.draratro.aclock.data.Heritage;
import com.draratro.aclock.data.HeritageFile;
import com.draratro.aclock.data.HeritagePhoto;

import java.io.IOException;
import java.util.ArrayList;

import jp.zalleza.android.util.StringUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HeritageXmlParser extends I18nXmlParser {

    public static final String TAG_HERITAGE_ROOT = "heritage_root";
    public static final String TAG_HERITAGE = "heritage";
    public static final String TAG_ID = "id";
    public static final String TAG_NAME = "name";
    public static final String TAG_COUNTRY = "country";
    public static final String TAG_VERSION = "version";
    public static final String TAG_CAMERA = "camera";
    public static final String TAG_LENS = "lens";
    public static final String TAG_WALLPAPER_X = "wallpaper_x";
    public static final String TAG_THUMBNAIL_X = "thumbnail_x";
    public static final String TAG_FILE = "file";
    public static final String TAG_PHOTO = "photo";
    public static final String TAG_SHARE_URI = "share_uri";
    public static final String TAG_DEFAULT_THUMBNAIL = "default_thumbnail";
    public static final String TAG_COMING_SOON = "coming_soon";
    public static final String TAG_BGM = "bgm";
    public static final String ATTR_TEXTURE_WIDTH = "texture_width";
    public static final String ATTR_DOWNLOAD_URL = "download_url";
    public static final String ATTR_FILESIZE = "file_size";
    public static final String ATTR_CHECKSUM = "checksum";
    public static final String ATTR_NAME = "name";
    public static final String ATTR_TIME = "time";
    public static final String ATTR_ID = "id";
    public static final String ATTR_VERSION = "version";
    public static final String ATTR_HOST = "host";

    public Heritage[] loadHeritages(XmlPullParser xpp) throws IOException, XmlPullParserException {
        ArrayList<Heritage> heritageArray = new ArrayList<Heritage>();
        // Cleared only by the heritage_root end tag; the parser is left on that tag because next
        // is not called afterwards.
        boolean inHeritageRoot = true;

        try {
            Heritage heritage = null;
            String tag;
            int eventType = xpp.getEventType();
            // photo is the photo being built, lastPhoto always equals it, and firstPhoto is the
            // first photo of the current heritage; all three are reset at each heritage end tag.
            HeritagePhoto photo = null;
            HeritagePhoto lastPhoto = null;
            HeritagePhoto firstPhoto = null;

            while (inHeritageRoot) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        tag = xpp.getName();
                        if (StringUtil.eq(tag, TAG_HERITAGE)) {
                            heritage = new Heritage();
                        } else if (StringUtil.eq(tag, TAG_ID)) {
                            if (heritage != null && xpp != null) {
                                // nextText leaves the parser on this element's end tag and the
                                // loop then calls next, so the switch never sees the end tags of
                                // text elements; only heritage, photo and heritage_root end tags
                                // are acted on.
                                heritage.setId(xpp.nextText());
                            }
                        } else if (StringUtil.eq(tag, TAG_VERSION)) {
                            if (heritage != null && xpp != null) {
                                heritage.setVersion(StringUtil.toInt(xpp.nextText()));
                            }
                        } else if (StringUtil.eq(tag, TAG_COMING_SOON)) {
                            if (heritage != null && xpp != null) {
                                // Only text equal to true sets the flag; any other text gives
                                // false.
                                heritage.setCommingSoon(StringUtil.eq(xpp.nextText(), "true"));
                            }
                        } else if (StringUtil.eq(tag, TAG_NAME)) {
                            if (heritage != null && xpp != null) {
                                setI18nText(heritage.getName(), xpp);
                            }
                        } else if (StringUtil.eq(tag, TAG_COUNTRY)) {
                            if (heritage != null && xpp != null) {
                                setI18nText(heritage.getCountry(), xpp);
                            }
                        } else if (StringUtil.eq(tag, TAG_DEFAULT_THUMBNAIL)) {
                            if (heritage != null && xpp != null) {
                                heritage.setDefaultThumbnail(xpp.nextText());
                            }
                        } else if (StringUtil.eq(tag, TAG_CAMERA)) {
                            if (heritage != null && xpp != null) {
                                heritage.setCameraId(xpp.nextText());
                            }
                        } else if (StringUtil.eq(tag, TAG_LENS)) {
                            if (heritage != null && xpp != null) {
                                heritage.setLensId(xpp.nextText());
                            }
                        } else if (StringUtil.eq(tag, TAG_WALLPAPER_X)) {
                            if (heritage != null && xpp != null) {
                                heritage.setWallpaperX(StringUtil.toFloat(xpp.nextText()));
                            }
                        } else if (StringUtil.eq(tag, TAG_THUMBNAIL_X)) {
                            if (heritage != null && xpp != null) {
                                heritage.setThumbnailX(StringUtil.toFloat(xpp.nextText()));
                            }
                        } else if (StringUtil.eq(tag, TAG_FILE)) {
                            HeritageFile file = new HeritageFile();
                            setHeritageFileAttr(file, xpp);
                            // The file id is derived from the heritage id, so the id element must
                            // come before any file element within a heritage.
                            file.createId(heritage.getId());
                            heritage.getFileArray().add(file);
                        } else if (StringUtil.eq(tag, TAG_PHOTO)) {
                            // last keeps the previous photo of this heritage, or null for the
                            // first one, which is then remembered as firstPhoto.
                            HeritagePhoto last = photo;
                            photo = new HeritagePhoto();
                            lastPhoto = photo;
                            if (photo != null && heritage != null) {
                                photo.setParent(heritage.getId());
                            }
                            if (null == last) {
                                firstPhoto = photo;
                            }
                            // Attributes are read before the previous photo's end time is set, so
                            // that end time is the start time just parsed.
                            setHeritagePhotoAttr(photo, xpp);
                            if (last != null) {
                                last.setEndTime(photo.getStartTime());
                            }
                        } else if (StringUtil.eq(tag, TAG_SHARE_URI)) {
                            // photo is not cleared at the photo end tag, so a share_uri after that
                            // tag but before the next photo still goes to the previous photo.
                            if (photo != null && xpp != null) {
                                photo.setShareUri(xpp.nextText());
                            }
                        } else if (StringUtil.eq(tag, TAG_BGM)) {
                            BGM bgm = new BGM();
                            setHeritageBGMAttr(bgm, xpp);
                            // A second bgm element in the same heritage replaces the first.
                            heritage.setBgm(bgm);
                        }

                        break;
                    }

                    case XmlPullParser.END_TAG: {
                        tag = xpp.getName();
                        if (StringUtil.eq(tag, TAG_HERITAGE)) {
                            // the last photo of a heritage ends where the first one starts
                            if (lastPhoto != null && firstPhoto != null) {
                                // Example: photos A, B and C starting at t1, t2 and t3 end at t2,
                                // t3 and t1, a closed cycle; a single photo ends at its own start
                                // time.
                                lastPhoto.setEndTime(firstPhoto.getStartTime());
                            }
                            lastPhoto = null;
                            firstPhoto = null;
                            photo = null;
                            // A heritage is added only when it closes, so one interrupted by an
                            // error is dropped.
                            heritageArray.add(heritage);
                            heritage = null;
                        } else if (StringUtil.eq(tag, TAG_PHOTO)) {
                            if (heritage != null && photo != null) {
                                // Photos join the heritage at their end tag, after their share_uri
                                // children have been read.
                                heritage.addHeritagePhoto(photo);
                            }
                        } else if (StringUtil.eq(tag, TAG_HERITAGE_ROOT)) {
                            inHeritageRoot = false;
                        }
                        break;
                    }

                    default:
                        // noop
                        break;

                }

                if (inHeritageRoot) {
                    eventType = xpp.next();
                }
            }

        } catch (IOException ex) {
            // return the heritages parsed so far
        } catch (XmlPullParserException e) {
            // return the heritages parsed so far
        }

        // Parser errors are caught above, so the array may hold fewer heritages than the document,
        // and it is empty when none closed.
        return heritageArray.toArray(new Heritage[0]);
    }

    /**
     * Copies version, download URL, file size, checksum and texture width onto file; the size goes
     * through StringUtil.toLong, version and width through toInt, and unknown attributes are
     * ignored.
     */
    private void setHeritageFileAttr(HeritageFile file, XmlPullParser xpp)
            throws IOException, XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            if (StringUtil.eq(xpp.getAttributeName(i), ATTR_VERSION)) {
                file.setVersion(StringUtil.toInt(xpp.getAttributeValue(i)));
            } else if (StringUtil.eq(xpp.getAttributeName(i), ATTR_DOWNLOAD_URL)) {
                file.setDownloadUrl(xpp.getAttributeValue(i));
            } else if (StringUtil.eq(xpp.getAttributeName(i), ATTR_FILESIZE)) {
                file.setFileSize(StringUtil.toLong(xpp.getAttributeValue(i)));
            } else if (StringUtil.eq(xpp.getAttributeName(i), ATTR_CHECKSUM)) {
                file.setChecksum(xpp.getAttributeValue(i));
            } else if (StringUtil.eq(xpp.getAttributeName(i), ATTR_TEXTURE_WIDTH)) {
                file.setTextureWidth(StringUtil.toInt(xpp.getAttributeValue(i)));
            }
        }
    }

    /**
     * Takes the id and the time attribute, which is stored as the start time string.
     */
    private void setHeritagePhotoAttr(HeritagePhoto photo, XmlPullParser xpp)
            throws IOException, XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            if (StringUtil.eq(xpp.getAttributeName(i), ATTR_ID)) {
                photo.setId(xpp.getAttributeValue(i));
            } else if (StringUtil.eq(xpp.getAttributeName(i), ATTR_TIME)) {
                photo.setStartTime(xpp.getAttributeValue(i));
            }
        }
    }

    /**
     * Reads the checksum, name, version, size and host attributes, with host becoming the download
     * URL, then takes the element text as the bgm id; nextText must come after the attribute loop
     * because it moves the parser off the start tag, where attributes are readable.
     */
    public void setHeritageBGMAttr(BGM bgm, XmlPullParser xpp)
            throws IOException, XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            if (StringUtil.eq(xpp.getAttributeName(i), ATTR_CHECKSUM)) {
                bgm.setChecksum(xpp.getAttributeValue(i));
            } else if (StringUtil.eq(xpp.getAttributeName(i), ATTR_NAME)) {
                bgm.setName(xpp.getAttributeValue(i));
            } else if (StringUtil.eq(xpp.getAttributeName(i), ATTR_VERSION)) {
                bgm.setVersion(StringUtil.toInt(xpp.getAttributeValue(i)));
            } else if (StringUtil.eq(xpp.getAttributeName(i), ATTR_FILESIZE)) {
                bgm.setFileSize(StringUtil.toLong(xpp.getAttributeValue(i)));
            } else if (StringUtil.eq(xpp.getAttributeName(i), ATTR_HOST)) {
                bgm.setDownloadUrl(xpp.getAttributeValue(i));
            }
        }
        bgm.setId(xpp.nextText());
    }
}
