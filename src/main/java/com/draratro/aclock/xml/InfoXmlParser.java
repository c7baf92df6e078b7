/*
 * Reads a metadata XML document from a pull parser into one MetaInfo. It walks every event up to
 * the end of the document and fills a field whenever a start tag with a known name appears. Scalar
 * elements are read with nextText, the localized web_info element is handed to the inherited
 * setI18nText, and any other tag is skipped.
 */
package com.draratro.aclock.xml;

import com.draratro.aclock.data.MetaInfo;

import java.io.IOException;

import jp.zalleza.android.util.StringUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InfoXmlParser extends I18nXmlParser {
	public static final String TAG_DB_VERSION = "db_version";
	public static final String TAG_CHECKSUM = "checksum";
	public static final String TAG_DOWNLOAD_URI = "download_uri";
	public static final String TAG_WEB_INFO_VERSION = "web_info_version";
	public static final String TAG_WEB_INFO = "web_info";
	public static final String TAG_WEB_INFO_URL = "web_info_url";
	public static final String TAG_SUPPORT = "support";
	
	public static final String ATTR_LANG = "lang";
	
	public InfoXmlParser() {
		setIsDebug(false);
	}
	
	/**
	 * Starts from the parser's current event, so elements before that point are not seen. Every
	 * exception, parse and IO failures included, is caught and logged, and the MetaInfo filled so
	 * far is returned. A caller therefore cannot tell a partial result from a complete one by the
	 * return value.
	 */
	public MetaInfo loadInfo(XmlPullParser xpp) throws IOException, XmlPullParserException {
		MetaInfo rtn = new MetaInfo();
		
		try {
			int eventType = xpp.getEventType();
			
				while( eventType != XmlPullParser.END_DOCUMENT ) {
					switch( eventType ) {
						case XmlPullParser.START_DOCUMENT:
	
						break;
						
						case XmlPullParser.START_TAG:
							String tag = xpp.getName();
							
							if (StringUtil.eq(tag,TAG_DB_VERSION)) {
								// nextText leaves the parser on this element's end tag, so the
								// next() at the bottom of the loop moves past it instead of
								// revisiting the element.
								rtn.setDbVersion(StringUtil.toInt(xpp.nextText()));
								dLog("HAKKEN ", TAG_DB_VERSION);
							}
							else if (StringUtil.eq(tag,TAG_CHECKSUM)) {
								rtn.setChecksum(xpp.nextText());
								dLog("HAKKEN ", TAG_CHECKSUM);
							}
							else if (StringUtil.eq(tag,TAG_DOWNLOAD_URI)) {
								rtn.setDownloadUri(xpp.nextText());
								dLog("HAKKEN ", TAG_DOWNLOAD_URI);
							}
							// web info
							else if (StringUtil.eq(tag,TAG_WEB_INFO_VERSION)) {
								rtn.setWebInfoVersion(StringUtil.toInt(xpp.nextText()));
								dLog("HAKKEN ", TAG_WEB_INFO_VERSION);
							}
							else if (StringUtil.eq(tag,TAG_WEB_INFO)) {
								// Fills the object returned by getWebInfoText in place instead of
								// going through a setter.
								setI18nText(rtn.getWebInfoText(), xpp);
								dLog("HAKKEN ", TAG_WEB_INFO);
							}
							else if (StringUtil.eq(tag,TAG_WEB_INFO_URL)) {
								rtn.setWebInfoUrl(xpp.nextText());
								dLog("HAKKEN ", TAG_WEB_INFO_URL);
							}
							else if (StringUtil.eq(tag,TAG_SUPPORT)) {
								rtn.setSupport(StringUtil.eq("true", xpp.nextText()));
								dLog("HAKKEN ", TAG_SUPPORT);
							}
							break;
						case XmlPullParser.TEXT:
	
							break;
						case XmlPullParser.END_TAG:
							tag = xpp.getName();
								
						break;
					}
					eventType = xpp.next();
				}
		}
		catch (Exception e) {
			eLog("PARSE ERROR", e);			
		}
	
		return rtn;
	}

}
