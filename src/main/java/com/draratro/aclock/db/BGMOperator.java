/*
 * Reads and writes rows of the v2_bgm table as BGM objects. Each lookup builds a SELECT with ?
 * placeholders, passes it with a fresh inner callback to the inherited query helper, and returns
 * what the callback collected. getBGM is the one place that turns a cursor row into a BGM, and
 * both callbacks use it. Inserts use INSERT OR REPLACE on a caller-supplied SQLiteDatabase, so
 * they run within whatever that handle has open. The shared instance is created eagerly when the
 * class loads.
 */
package com.draratro.aclock.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draratro.aclock.data.BGM;

import java.util.ArrayList;

import jp.zalleza.android.util.StringUtil;

/**
 * Table : v2_bgm
 * 
 */
public class BGMOperator  extends TableOperator {
	protected static final String TABLE_NAME = "v2_bgm";
	protected static final String COL_ID = "_id";
	protected static final String COL_VERSION = "version";
	protected static final String COL_NAME = "name";
	protected static final String COL_FILE_SIZE = "file_size";
	protected static final String COL_DOWNLOAD_URL = "download_url";
	protected static final String COL_CHECKSUM = "checksum";

	/**
	 * This order sets both the SELECT list and the INSERT column list, so the cursor indexes in
	 * getBGM and the position of each entry in the insert params array are tied to it.
	 */
	protected static final String ALL_COLUMNS = commaJoin(
			COL_ID, COL_VERSION, 
			COL_NAME, COL_FILE_SIZE,COL_DOWNLOAD_URL, COL_CHECKSUM);

	public static BGMOperator instance=new BGMOperator();

	private BGMOperator(){
		
	}

	public static BGMOperator getInstance() {
		return instance;
	}
	
	private BGM getBGMInner(String sql,String[] params){
		// A new callback per call keeps one lookup's result out of the next; if operate is never
		// called, rtn stays null and so does the return value.
		BGMOperator.CursorOperateCallback calback=this.new CursorOperateCallback();
		dbQuery(sql, params, calback);
		return calback.rtn;
	}
	public BGM getBGMById(String id){
		String[] params={id};
		String sql=StringUtil.strJoin(
				"SELECT ", ALL_COLUMNS," FROM ",TABLE_NAME," WHERE ",COL_ID," = ", " ? "," LIMIT ", "1" 
		);
		return getBGMInner(sql, params);
	}
	private BGM getTransactionBGMInner(SQLiteDatabase db,String sql,String[] params){
		BGMOperator.CursorOperateCallback calback=this.new CursorOperateCallback();
		transactionDBQuery(db, sql, params, calback);
		return calback.rtn;
	}
	/**
	 * Same query as getBGMById, but it runs on the caller's db handle through transactionDBQuery
	 * rather than through dbQuery.
	 */
	public BGM getTransactionBGMById(SQLiteDatabase db,String id){
		String[] params={id};
		String sql=StringUtil.strJoin(
				"SELECT ", ALL_COLUMNS," FROM ",TABLE_NAME," WHERE ",COL_ID," = ", " ? "," LIMIT ", "1" 
		);
		return getTransactionBGMInner(db, sql, params);
	}
	
	public ArrayList<BGM> getBGMsArrayListInner(String sql,String[] params){
		BGMOperator.CursorOperateArrayListCallback calback=this.new CursorOperateArrayListCallback();
		dbQuery(sql, params, calback);
		return calback.rtn;
	}
	public ArrayList<BGM> getBGMsByCsvKeys(String multiKey){
		// Keys are split on commas without trimming: "a,b" gives two keys, "a, b" gives "a" and "
		// b", and a trailing comma adds nothing because split drops trailing empty strings.
		String[] params=multiKey.split(",");
		String paramStr=StringUtil.strMultiple(" ? ", params.length, " , ");
		String sql=StringUtil.strJoin("SELECT ",ALL_COLUMNS," FROM ",TABLE_NAME," WHERE ",COL_ID," IN "," ( ",paramStr," ) ");
		return getBGMsArrayListInner(sql, params);
	}
	
	public boolean transactionInsert(SQLiteDatabase db,BGM o){
		return transactionInsert(
			db, o.getId(), o.getVersion(), o.getName(),o.getFileSize(), o.getChecksum(), o.getDownloadUrl());
	}
	public boolean transactionInsert(SQLiteDatabase db,
			String id, int version,String name,long fileSize,String checksum,String download_url){
		
		// Numbers become strings because every bound value travels in one String array; INSERT OR
		// REPLACE replaces a row with a conflicting key instead of failing the insert.
		String[] params={id,StringUtil.toStr(version),name,StringUtil.toStr(fileSize),checksum,download_url};
		String psql=paramPlaceMaker(params.length);

		String sql=StringUtil.strJoin(
			"INSERT OR REPLACE INTO ",TABLE_NAME," ( ",ALL_COLUMNS," )", " VALUES "," ( ", psql ," ) "
		);
		return transactionInsertQueryOpe(db, sql, params);
	}
	
	public BGM getBGM(Cursor cursor){
		BGM bgm = new BGM(
				getString(cursor,0), 
				getInt(cursor,1),
				getString(cursor,2),
				getLong(cursor,3),
				getString(cursor,4),
				getString(cursor,5));
		return bgm;
	}
	
/** Callback from querying db to getting BGM instance */
	class CursorOperateCallback implements CursorOperateListener
	{
		public BGM rtn=null;
		public void operate(Cursor cursor) {
			rtn=getBGM(cursor);
		}
	}
/** Callback from querying db to getting ArrayList<BGM> instance */
	class CursorOperateArrayListCallback implements CursorOperateListener
	{
		/**
		 * The list starts empty, so a query that matches nothing yields an empty list rather than
		 * null.
		 */
		public ArrayList<BGM> rtn=new ArrayList<BGM>();
		public void operate(Cursor cursor) {
			rtn.add(getBGM(cursor));
		}
	}
	
}
