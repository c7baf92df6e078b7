/*
 * Reads camera entries from an XML pull parser into CameraData objects, starting at the parser's
 * current event and stopping on the camera_root end tag. Each camera start tag creates an entry
 * filled from its attributes, a link start tag adds localized link text to the current entry, and
 * the camera end tag appends the entry to the result. On a parse or I/O error the stack trace is
 * printed and the entries collected so far are returned.
 */
package com.draratro.aclock.xml;

import com.draratro.aclock.data.CameraData;

import java.io.IOException;
import java.util.ArrayList;

import jp.zalleza.android.util.StringUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CameraDataXmlParser extends I18nXmlParser {

    public static final String TAG_CAMERA_ROOT = "camera_root";
    public static final String TAG_CAMERA = "camera";
    public static final String ATTR_ID = "id";
    public static final String ATTR_IMAGE_PATH = "image_path";
    public static final String ATTR_LOGO_IMAGE_PATH = "logo_image_path";
    public static final String ATTR_VERSION = "version";
    public static final String ATTR_NAME = "name";
    public static final String TAG_LINK = "link";

    public ArrayList<CameraData> loadCameraData(XmlPullParser xpp)
    {
        ArrayList<CameraData> rtn = new ArrayList<CameraData>();

        try {
            int eventType = xpp.getEventType();
            // The loop runs until the camera_root end tag, and the parser is left on that end tag
            // because next is skipped once the flag is cleared.
            boolean inCameraRoot = true;
            String tag;
            CameraData data = null;

            while (inCameraRoot) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        tag = xpp.getName();
                        if (StringUtil.eq(tag, TAG_CAMERA)) {
                            data = new CameraData();
                            setCameraDataAttribute(data, xpp);
                        } else if (StringUtil.eq(tag, TAG_LINK)) {
                            // Relies on the link element sitting inside a camera element, where
                            // data has already been created.
                            setI18nText(data.getLink(), xpp);
                        }
                        break;
                    }

                    case XmlPullParser.END_TAG: {
                        tag = xpp.getName();
                        if (StringUtil.eq(tag, TAG_CAMERA)) {
                            // An entry is added only at its end tag, so a camera cut off by an
                            // error is not returned.
                            rtn.add(data);
                            data = null;
                        } else if (StringUtil.eq(tag, TAG_CAMERA_ROOT)) {
                            inCameraRoot = false;
                        }
                        break;
                    }
                    default:
                        // noop
                        break;
                }

                if (inCameraRoot)
                {
                    eventType = xpp.next();
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return rtn;
    }

    /**
     * Copies the known attributes onto data and ignores any others; version goes through
     * StringUtil.toInt, while the rest are stored as strings.
     */
    private void setCameraDataAttribute(CameraData data, XmlPullParser xpp)
    {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            String attrName = xpp.getAttributeName(i);
            if (StringUtil.eq(attrName, ATTR_ID)) {
                data.setId(xpp.getAttributeValue(i));
            } else if (StringUtil.eq(attrName, ATTR_IMAGE_PATH)) {
                data.setImagePath(xpp.getAttributeValue(i));
            } else if (StringUtil.eq(attrName, ATTR_LOGO_IMAGE_PATH)) {
                data.setLogoPath(xpp.getAttributeValue(i));
            } else if (StringUtil.eq(attrName, ATTR_VERSION)) {
                data.setVersion(StringUtil.toInt(xpp.getAttributeValue(i)));
            } else if (StringUtil.eq(attrName, ATTR_NAME)) {
                data.setName(xpp.getAttributeValue(i));
            }
        }
    }
}
