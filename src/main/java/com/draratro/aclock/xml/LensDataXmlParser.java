/*
 * Turns a lens_root XML section into a list of LensData, one per lens element. Scalar fields come
 * from the lens tag's attributes and a localized link from its link child. loadLensData drives the
 * event loop and stops on the lens_root end tag, while setLensDataAttribute copies the attributes
 * of the current start tag.
 */
package com.draratro.aclock.xml;

import com.draratro.aclock.data.LensData;

import java.io.IOException;
import java.util.ArrayList;

import jp.zalleza.android.util.StringUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LensDataXmlParser extends I18nXmlParser {
	public static final String TAG_LENS_ROOT = "lens_root";
	public static final String TAG_LENS = "lens";
	public static final String TAG_LINK = "link";
	
	public static final String ATTR_NAME = "name";
	public static final String ATTR_ID = "id";
	public static final String ATTR_IMAGE_PATH = "image_path";
	public static final String ATTR_SPEC = "spec";
	public static final String ATTR_VERSION = "version";

	/**
	 * Expects the parser to sit at or inside lens_root. A lens is appended only when its end tag
	 * is reached, so a lens cut off by a parse or IO error is dropped while earlier ones are still
	 * returned. Errors are printed, not thrown.
	 */
	public ArrayList<LensData> loadLensData(XmlPullParser xpp) {
		ArrayList<LensData> rtn = new ArrayList<LensData>();
			
		try {
			int eventType = xpp.getEventType();
			boolean inLensRoot = true;
			
			LensData currentData = null;
			
			while(inLensRoot) {
				switch(eventType) {
				// タグ開始
				case XmlPullParser.START_TAG:
					String tag = xpp.getName();
					// Each lens start tag begins a new LensData, which following link tags fill
					// until the matching lens end tag adds it to the list.
					if (StringUtil.eq(tag, TAG_LENS)) {
						currentData = new LensData();
						setLensDataAttribute(currentData, xpp);
					}
					else if (StringUtil.eq(tag, TAG_LINK)) {
						setI18nText(currentData.getLink(), xpp);
					}
					break;
					// タグ終了
				case XmlPullParser.END_TAG:
					String endTag = xpp.getName();
					
					if (StringUtil.eq(endTag, TAG_LENS)) {
						rtn.add(currentData);
						currentData = null;
					}
					else if (StringUtil.eq(endTag, TAG_LENS_ROOT)) {
						inLensRoot = false;
					}
					break;
				}
				// The parser is not advanced past the lens_root end tag, so the caller is left on
				// it and can keep reading the enclosing document.
				if (inLensRoot) {
					eventType = xpp.next();
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return rtn;
	}
	
	private void setLensDataAttribute(LensData target, XmlPullParser xpp) {
		// Attributes are matched by name one at a time. Unrecognized names are ignored, and absent
		// attributes leave the LensData fields as constructed.
		for (int i = 0; i < xpp.getAttributeCount(); i++) {
			String attrName = xpp.getAttributeName(i);
			if (StringUtil.eq(attrName, ATTR_ID)) {
				target.setId(xpp.getAttributeValue(i));
			}
			else if (StringUtil.eq(attrName, ATTR_IMAGE_PATH)) {
				target.setImagePath(xpp.getAttributeValue(i));
			}
			else if (StringUtil.eq(attrName, ATTR_SPEC)) {
				target.setSpec(xpp.getAttributeValue(i));
			}
			else if (StringUtil.eq(attrName, ATTR_VERSION)) {
				target.setVersion(StringUtil.toInt(xpp.getAttributeValue(i)));
			}
			else if (StringUtil.eq(attrName, ATTR_NAME)) {
				target.setName(xpp.getAttributeValue(i));
			}
		}
	}
}
