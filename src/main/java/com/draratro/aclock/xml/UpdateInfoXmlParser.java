/*
 * Fills one UpdateInfo from an update_info section: the version, the localized info text via
 * setI18nText, and the image path. Events are read from the current position until the update_info
 * end tag, and the parser is left there so the caller can keep reading.
 */
package com.draratro.aclock.xml;

import com.draratro.aclock.data.UpdateInfo;

import java.io.IOException;

import jp.zalleza.android.util.StringUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateInfoXmlParser extends I18nXmlParser {
	public static final String TAG_UPDATE_ROOT = "update_info";
	public static final String TAG_VERSION = "version";
	public static final String TAG_INFO = "info";
	public static final String TAG_IMAGE = "image";

	/**
	 * Parse and IO exceptions are swallowed without logging, so a failure returns whatever fields
	 * were set before it. A repeated version or image element overwrites the earlier value.
	 */
	public UpdateInfo loadUpdate(XmlPullParser xpp) {
		UpdateInfo rtn = new UpdateInfo();
		
		try {
			
			int eventType = xpp.getEventType();
			boolean inUpdateRoot = true;
			
			while(inUpdateRoot) {
				switch(eventType) {
				
				// タグ開始
				case XmlPullParser.START_TAG:
					String tag = xpp.getName();
					if (StringUtil.eq(tag, TAG_VERSION)) {
						rtn.setVersion(StringUtil.toInt(xpp.nextText()));
					}
					else if (StringUtil.eq(tag, TAG_INFO)) {
						setI18nText(rtn.getInfoText(), xpp);
					}
					else if (StringUtil.eq(tag, TAG_IMAGE)) {
						rtn.setImagePath(xpp.nextText());
					}
					break;
					// タグ終了
				case XmlPullParser.END_TAG:
					String endTag = xpp.getName();
					if (StringUtil.eq(endTag, TAG_UPDATE_ROOT)) {
						inUpdateRoot = false;
					}

					break;
				}
				if (inUpdateRoot) {
					eventType = xpp.next();
				}
				
			}
		} 
		catch (XmlPullParserException e) {}
		catch (IOException e) {}
		
		return rtn;
	}

}
