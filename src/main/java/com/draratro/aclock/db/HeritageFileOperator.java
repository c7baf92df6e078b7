/*
 * Reads and writes rows of the v2_heritage_file table as HeritageFile objects. Each lookup builds
 * a SELECT with ? placeholders and passes it with a fresh inner callback to dbQuery, or for the
 * transaction variants to transactionDBQuery on the caller's handle, then returns what the
 * callback gathered. getHeritageFile is the one place that turns a cursor row into an object, and
 * both the single and list callbacks use it. Inserts use INSERT OR REPLACE on the caller's
 * SQLiteDatabase.
 */
package com.draratro.aclock.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draratro.aclock.data.HeritageFile;

import java.util.ArrayList;

import jp.zalleza.android.util.StringUtil;

/**
 * Table : v2_heritage_file操作を適宜行う
 * 
 */
public class HeritageFileOperator extends TableOperator{
	
	protected static final String TABLE_NAME = "v2_heritage_file";
	protected static final String COL_ID = "_id";
	protected static final String COL_VERSION = "version";
	protected static final String COL_DOWNLOAD_URL = "download_url";
	protected static final String COL_FILE_SIZE = "file_size";
	protected static final String COL_CHECKSUM = "checksum";
	protected static final String COL_TEXTURE_WIDTH = "texture_width";
	protected static final String COL_CURRENT_VERSION = "current_version";

	/**
	 * Seven columns; this order sets the SELECT and INSERT column lists, and so the cursor indexes
	 * in getHeritageFile and the params positions in transactionInsert.
	 */
	protected static final String ALL_COLUMNS = commaJoin(
			COL_ID, COL_VERSION, 
			COL_DOWNLOAD_URL, COL_FILE_SIZE, COL_CHECKSUM, COL_TEXTURE_WIDTH, COL_CURRENT_VERSION);
		

	public static HeritageFileOperator instance=new HeritageFileOperator();

	private HeritageFileOperator(){
		
	}

	public static HeritageFileOperator getInstance() {
		return instance;
	}
	
	private HeritageFile getHeritageFileInner(String sql,String[] params){
		// A new callback per call; if operate is never called, the method returns null.
		HeritageFileOperator.CursorOperateCallback calback=this.new CursorOperateCallback();
		dbQuery(sql, params, calback);
		return calback.rtn;
	}
	public HeritageFile getHeritageFileById(String id){
		String[] params={id};
		String sql=StringUtil.strJoin(
				"SELECT ", ALL_COLUMNS," FROM ",TABLE_NAME," WHERE ",COL_ID," = ", " ? "," LIMIT ", "1" 
		);
		return getHeritageFileInner(sql, params);
	}
	private HeritageFile getTransactionHeritageFileInner(SQLiteDatabase db,String sql,String[] params){
		HeritageFileOperator.CursorOperateCallback calback=this.new CursorOperateCallback();
		transactionDBQuery(db, sql, params, calback);
		return calback.rtn;
	}
	public HeritageFile getTransactionHeritageFileById(SQLiteDatabase db,String id){
		String[] params={id};
		String sql=StringUtil.strJoin(
				"SELECT ", ALL_COLUMNS," FROM ",TABLE_NAME," WHERE ",COL_ID," = ", " ? "," LIMIT ", "1" 
		);
		return getTransactionHeritageFileInner(db, sql, params);
	}
	
	private ArrayList<HeritageFile> getHeritageFilesArrayListInner(String sql,String[] params){
		HeritageFileOperator.CursorOperateArrayListCallback calback=this.new CursorOperateArrayListCallback();
		dbQuery(sql, params, calback);
		return calback.rtn;
	}
	public ArrayList<HeritageFile> getHeritageFilesByCsvKeys(String multiKey){
		// paramStr is sized by params.length so keys and placeholders line up; an empty string
		// still splits to one empty key, not zero, and a null multiKey throws NullPointerException
		// before any query runs.
		String[] params=multiKey.split(",");
		String paramStr=StringUtil.strMultiple(" ? ", params.length, " , ");
		String sql=StringUtil.strJoin("SELECT ",ALL_COLUMNS," FROM ",TABLE_NAME," WHERE ",COL_ID," IN "," ( ",paramStr," ) ");
		return getHeritageFilesArrayListInner(sql, params);
	}
	
	private ArrayList<HeritageFile> getTransactionHeritageFilesArrayListInner(SQLiteDatabase db,String sql,String[] params){
		HeritageFileOperator.CursorOperateArrayListCallback calback=this.new CursorOperateArrayListCallback();
		transactionDBQuery(db, sql, params, calback);
		return calback.rtn;
	}
	/**
	 * Same key handling as getHeritageFilesByCsvKeys, but the query runs on the caller's db
	 * handle.
	 */
	public ArrayList<HeritageFile> getTransactionHeritageFilesByCsvKeys(SQLiteDatabase db,String multiKey){
		String[] params=multiKey.split(",");
		String paramStr=StringUtil.strMultiple(" ? ", params.length, " , ");
		String sql=StringUtil.strJoin("SELECT ",ALL_COLUMNS," FROM ",TABLE_NAME," WHERE ",COL_ID," IN "," ( ",paramStr," ) ");
		return getTransactionHeritageFilesArrayListInner(db, sql, params);
	}
	
	
	public boolean transactionInsert(SQLiteDatabase db,HeritageFile o){
		return transactionInsert(
				db, 
				o.getId(), o.getVersion(), o.getDownloadUrl(),o.getChecksum(),o.getFileSize(),
				o.getTextureWidth(), o.getCurrentVersion());
	}
	/**
	 * Every value, numeric ones included, is bound as a string from the params array; a row
	 * already holding a conflicting key is replaced instead of the insert failing.
	 */
	public boolean transactionInsert(SQLiteDatabase db,
			String id, int version,String download_url, String checksum, long fileSize,
						int textureWidth, int currentVersion){
		
		String[] params={id,StringUtil.toStr(version),download_url,checksum,StringUtil.toStr(fileSize),StringUtil.toStr(textureWidth),
				StringUtil.toStr(currentVersion)};
		String psql=paramPlaceMaker(params.length);
		
		String sql=StringUtil.strJoin(
				"INSERT OR REPLACE INTO ",TABLE_NAME," ( ",ALL_COLUMNS," )", " VALUES "," ( ", psql ," ) "
		);
		return transactionInsertQueryOpe(db, sql, params);
	}
	
	/**
	 * Reads columns by position 0 to 6, using getLong only at index 4 and getInt at indexes 1, 5
	 * and 6.
	 */
	public HeritageFile getHeritageFile(Cursor cursor){
		HeritageFile heritage = new HeritageFile(
				getString(cursor,0), 
				getInt(cursor,1),
				getString(cursor,2),
				getString(cursor,3),
				getLong(cursor,4),
				getInt(cursor,5),
				getInt(cursor,6));
		
		return heritage;
	}
	
/** Callback from querying db to getting HeritageFile instance */
	class CursorOperateCallback implements CursorOperateListener
	{
		public HeritageFile rtn=null;
		public void operate(Cursor cursor) {
			rtn=getHeritageFile(cursor);
		}
	}
/** Callback from querying db to getting ArrayList<HeritageFile> instance */
	class CursorOperateArrayListCallback implements CursorOperateListener
	{
		/**
		 * Starts empty, so no matching rows yields an empty list; rows are appended in the order
		 * operate is called.
		 */
		public ArrayList<HeritageFile> rtn=new ArrayList<HeritageFile>();
		public void operate(Cursor cursor) {
			rtn.add(getHeritageFile(cursor));
		}
	}
	
}
