/*
 * Reads and writes rows of the v2_camera table as CameraData objects, following the same pattern
 * as the other table operators: a SELECT with placeholders, an inner callback handed to the
 * inherited query helper, and that callback's field returned. The transaction lookup passes the
 * caller's SQLiteDatabase into the CameraData itself through a second mapper and callback.
 * Inserting a CameraData first stores its link through I18nOperator and then saves only the link's
 * CSV keys in the link_url column.
 */
package com.draratro.aclock.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draratro.aclock.data.CameraData;

import jp.zalleza.android.util.StringUtil;

/**
 * テーブル v2_camera のData操作を適宜行う
 * 
 */
public class CameraDataOperator extends TableOperator {
	protected static final String TABLE_NAME = "v2_camera";
	protected static final String COL_ID = "_id";
	protected static final String COL_VERSION = "version";
	protected static final String COL_NAME = "name";
	protected static final String COL_IMAGE_PATH = "image_path";
	protected static final String COL_LOGO_IMAGE_PATH = "logo_image_path";
	protected static final String COL_LINK = "link_url";

	protected static final String ALL_COLUMNS = commaJoin(
			COL_ID, COL_VERSION, 
			COL_NAME, COL_IMAGE_PATH, COL_LOGO_IMAGE_PATH,
			COL_LINK);
	/**
	 * Set in the constructor, so it is fetched once for the eager singleton and shared by every
	 * insert.
	 */
	private I18nOperator i18Ope=null;
		
	public static CameraDataOperator instance=new CameraDataOperator();

	private CameraDataOperator(){
		i18Ope=I18nOperator.getInstance();
	}
	
	public static CameraDataOperator getInstance() {
		return instance;
	}

	private CameraData getCameraDataInner(String sql,String[] params){
		CameraDataOperator.CursorOperateCallback calback=this.new CursorOperateCallback();
		dbQuery(sql, params, calback);
		return calback.rtn;

	}
	public CameraData getCameraDataById(String id){
		String[] params={id};
		String sql=StringUtil.strJoin(
				"SELECT ", ALL_COLUMNS," FROM ",TABLE_NAME," WHERE ",COL_ID," = ", " ? "," LIMIT ", "1" 
		);
		return getCameraDataInner(sql, params);
	}
	
	private CameraData getTransactionCameraDataInner(SQLiteDatabase db,String sql,String[] params){
		// Unlike the plain lookup, this callback carries db, so the CameraData it builds receives
		// the same handle the transaction query runs on.
		CameraDataOperator.CursorTransactionOperateCallback calback=this.new CursorTransactionOperateCallback(db);
		transactionDBQuery(db, sql, params, calback);
		return calback.rtn;

	}
	public CameraData getTransactionCameraDataById(SQLiteDatabase db,String id){
		String[] params={id};
		String sql=StringUtil.strJoin(
				"SELECT ", ALL_COLUMNS," FROM ",TABLE_NAME," WHERE ",COL_ID," = ", " ? "," LIMIT ", "1" 
		);
		return getTransactionCameraDataInner(db, sql, params);
	}

	public boolean transactionInsert(SQLiteDatabase db,CameraData o){
		// The link rows are written before the camera row, on the same db, and the result of that
		// insert does not affect the returned value.
		i18Ope.transactionInsert(db, o.getLink());
		// Only the link's CSV key string goes into this row.
		return transactionInsert(db, o.getId(), o.getVersion(), o.getName(), o.getImagePath(), o.getLogoPath(), o.getLink().getCsvKeys());
	}
	public boolean transactionInsert(SQLiteDatabase db,
			String id, int version, String name, String imagePath, String logoImagePath, String linkCsvKey){
		
		String[] params = { id, StringUtil.toStr(version), name, 
				imagePath, logoImagePath, linkCsvKey };
		String psql=paramPlaceMaker(params.length);
		String sql=StringUtil.strJoin(
			"INSERT OR REPLACE INTO ",TABLE_NAME," ( ",ALL_COLUMNS," )", " VALUES "," ( ", psql ," ) "
		);
		return transactionInsertQueryOpe(db, sql, params);
	}
	
	/**
	 * Indexes 0 to 5 follow ALL_COLUMNS: id, version, name, image path, logo image path and link
	 * keys.
	 */
	public CameraData getCameraData(Cursor cursor){
		CameraData camera = new CameraData(
				getString(cursor,0), 
				getInt(cursor,1), 
				getString(cursor,2),
				getString(cursor,3),
				getString(cursor,4),
				getString(cursor,5));
		return camera;
	}
	/**
	 * for getting transaction's SQLiteDatabase
	 * @param cursor
	 * @param db
	 * @return
	 */
	public CameraData getCameraData(Cursor cursor,SQLiteDatabase db){
		CameraData camera = new CameraData(
				getString(cursor,0), 
				getInt(cursor,1), 
				getString(cursor,2),
				getString(cursor,3),
				getString(cursor,4),
				getString(cursor,5),
				db);
		return camera;
	}

	/** Callback from querying db to getting CameraData instance */
	class CursorOperateCallback implements CursorOperateListener
	{
		public CameraData rtn=null;
		public void operate(Cursor cursor) {
			rtn=getCameraData(cursor);
		}
	}
	/**
	 * Created only by getTransactionCameraDataInner; db is fixed at construction so operate can
	 * pass it to the two-argument mapper.
	 */
	class CursorTransactionOperateCallback implements CursorOperateListener
	{
		public CameraData rtn=null;
		public SQLiteDatabase db=null;
		CursorTransactionOperateCallback(SQLiteDatabase db){
			this.db=db;
		}
		public void operate(Cursor cursor) {
			rtn=getCameraData(cursor,db);
		}
	}
	
}
