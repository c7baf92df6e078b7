/*
 * Describes where a bitmap comes from: either a drawable resource id or an entry in a zip archive
 * stored internally or externally, chosen by type. type is -1 until setRes or setZip picks RES or
 * ZIP. Each of those setters only writes its own fields, so values of the other kind may remain,
 * and type decides which set applies. The cache flag defaults to true, and the overloads without
 * it also pass true.
 */
package jp.zalleza.android.graphics;

import jp.zalleza.android.util.LogUtil;

public class BitmapHolderResource extends LogUtil {

	public static final int RES = 0;
	public static final int ZIP = 1;
	
	/**
	 * -1 means no source has been chosen yet; RES and ZIP are the only values this class's own
	 * setters assign, though setType accepts any int.
	 */
	private int type = -1;
	
	private String zipFileName = "";
	
	private String entryName = "";
	private boolean external = false;
	
	private int resId = -1;
	private boolean cache = true;
	
	public static BitmapHolderResource getZipResource(String zipFileName, String entryName, boolean external){
		
		return getZipResource(zipFileName, entryName, true, external);
	}
	
	public static BitmapHolderResource getZipResource(String zipFileName, String entryName, boolean cache, boolean external){
		BitmapHolderResource res = new BitmapHolderResource();
		res.setZip(zipFileName, entryName, cache, external);
		return res;
	}
	
	public void setZip(String zipFileName, String entryName, boolean external){
		setZip(zipFileName, entryName, true, external);
	}
	
	public void setZip(String zipFileName, String entryName, boolean cache, boolean external){
		this.type = BitmapHolderResource.ZIP;
		this.zipFileName = zipFileName;
		this.entryName = entryName;
		this.cache = cache;
		this.external = external;
	}
	
	public void setRes(int resId){
		this.type = BitmapHolderResource.RES;
		this.resId = resId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getZipFileName() {
		return zipFileName;
	}

	public void setZipFileName(String zipFileName) {
		this.zipFileName = zipFileName;
	}

	public String getEntryName() {
		return entryName;
	}

	public void setEntryName(String entryName) {
		this.entryName = entryName;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public boolean isCache() {
		return cache;
	}

	public void setCache(boolean cache) {
		this.cache = cache;
	}

	public boolean isExternal() {
		return external;
	}

	public void setExternal(boolean external) {
		this.external = external;
	}
	
}
