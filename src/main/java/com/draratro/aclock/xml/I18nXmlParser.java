/*
 * Stores the text of the current element in an I18nTextMap, keyed by the element's lang attribute.
 */
package com.draratro.aclock.xml;

import com.draratro.aclock.data.I18nTextMap;

import java.io.IOException;

import jp.zalleza.android.util.LogUtil;
import jp.zalleza.android.util.StringUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class I18nXmlParser extends LogUtil {

    public static final String ATTR_LANG = "lang";

    public void setI18nText(I18nTextMap i18nText, XmlPullParser xpp)
            throws IOException, XmlPullParserException {
        String lang = "";
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            if (StringUtil.eq(xpp.getAttributeName(i), ATTR_LANG)) {
                lang = xpp.getAttributeValue(i);
            }
        }
        // Without a lang attribute the text goes under lang's initial value; nextText leaves the
        // parser on the element's end tag.
        String val = xpp.nextText();
        i18nText.put(lang, val);
    }
}
