/*
 * Stores and reads photo rows of v2_photo, each carrying a parent_id, a start time, an end time
 * and a share URL, through one shared instance. Queries select ALL_COLUMNS and hand rows to one of
 * two cursor listeners that build HeritagePhoto objects by column position; the list listener
 * collects every row it is given, while the single listener keeps the last. Plain methods go
 * through dbQuery and insertQueryOpe, while transaction-prefixed ones run against a SQLiteDatabase
 * the caller passes in, as HeritageOperator does when it saves a heritage's photos.
 */
package com.draratro.aclock.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.draratro.aclock.data.HeritagePhoto;

import java.util.ArrayList;

import jp.zalleza.android.util.StringUtil;

public class HeritagePhotoOperator extends TableOperator {
	// 世界遺産セッティング
	protected static final String TABLE_NAME	= "v2_photo";
	// カラム一定
	protected static final String COL_ID			= "_id";
	protected static final String COL_PARENT_ID		= "parent_id";
	protected static final String COL_START_TIME	= "start_time";
	protected static final String COL_END_TIME		= "end_time";
	protected static final String COL_SHARE_URL		= "share_url";

	/**
	 * getHeritagePhotoData reads by index and the insert value arrays bind by position, so both
	 * depend on this order.
	 */
	protected static final String ALL_COLUMNS = commaJoin(
											COL_ID ,
											COL_PARENT_ID ,
											COL_START_TIME ,
											COL_END_TIME ,
											COL_SHARE_URL
											);
	
	private static HeritagePhotoOperator inst = new HeritagePhotoOperator();
	public static HeritagePhotoOperator getInstance(){
		return inst;
	}

	private HeritagePhotoOperator() {
	}

	/**
	 * 一連のヘリテージ写真を取得
	 * @param statement
	 * @param photoStr
	 * @return
	 */
	public ArrayList<HeritagePhoto> getHeritagePhotoArrayListInner(String statement, String[] photoStr){
		PhotoArrayListOpe photoOpe = new PhotoArrayListOpe();
		dbQuery(statement, photoStr, photoOpe);
		return photoOpe.rtn;
	}
	private ArrayList<HeritagePhoto> getTransactionHeritagePhotoArrayInner(SQLiteDatabase db, String statement, String[] photoStr){
		PhotoArrayListOpe photoOpe = new PhotoArrayListOpe();
		transactionDBQuery(db, statement, photoStr, photoOpe);
		return photoOpe.rtn;
	}
	
	private HeritagePhoto getPhotoInner(String statement, String[] photoStr){
		PhotoCursorOpe photoOpe = new PhotoCursorOpe();
		dbQuery(statement, photoStr, photoOpe);
		return photoOpe.rtn;
	}
	private HeritagePhoto getTransactionPhotoInner(SQLiteDatabase db, String statement, String[] photoStr){
		PhotoCursorOpe photoOpe = new PhotoCursorOpe();
		this.transactionDBQuery(db, statement, photoStr, photoOpe);
		return photoOpe.rtn;
	}
	
	/**
	 * Keys are split on commas without trimming: "p1,p2,p3" gives three keys and three IN
	 * placeholders, while "p1, p2" searches for " p2". An empty string yields one empty key. Rows
	 * come back in SQLite's order, not key order, since there is no ORDER BY.
	 */
	public ArrayList<HeritagePhoto> getHeritagePhotosByCsvKeys(String csvKeys){
		this.dLog("#getHeritagePhotosByCsvKeys");
		String[] photoStr = csvKeys.split(",");
		String arrayValuePlace = StringUtil.strMultiple(" ? " , photoStr.length, " , ");
		String statement = StringUtil.strJoin(
			"SELECT " ,ALL_COLUMNS ,
				" FROM ", TABLE_NAME ,
				" WHERE " , COL_ID ,
					" IN " , " ( " , arrayValuePlace , " ) "
				);
		return this.getHeritagePhotoArrayListInner(statement, photoStr);
	}
	
	/**
	 * Same key splitting and IN query as getHeritagePhotosByCsvKeys, run on the caller's handle.
	 */
	public ArrayList<HeritagePhoto> getTransactionHeritagePhotosByCsvKeys(SQLiteDatabase db, String csvKeys){
		this.dLog("#getTransactionHeritagePhotosByCsvKeys");
		String[] photoStr = csvKeys.split(",");
		String arrayValuePlace = StringUtil.strMultiple(" ? " , photoStr.length, " , ");
		String statement = StringUtil.strJoin(
			"SELECT " ,ALL_COLUMNS ,
				" FROM ", TABLE_NAME ,
				" WHERE " , COL_ID ,
					" IN " , " ( " , arrayValuePlace , " ) "
				);
		return this.getTransactionHeritagePhotoArrayInner(db, statement, photoStr);
	}

	
	public HeritagePhoto getHeritagePhotoById(String id){
		String[] args = new String[]{id};
		String state = StringUtil.strJoin(
					"SELECT " , ALL_COLUMNS ,
						" FROM " , TABLE_NAME ,
						" WHERE " , COL_ID ,
							" = " , " ? " ,
						" LIMIT 1");
		return this.getPhotoInner(state, args);
	}
		
	
	public HeritagePhoto getTransactionHeritagePhotoById(SQLiteDatabase db, String id ){
		String[] args = new String[]{id};
		String statement = StringUtil.strJoin(
				"SELECT " , ALL_COLUMNS ,
					" FROM " , TABLE_NAME ,
					" WHERE " , COL_ID , " = " , " ? " ,
					" LIMIT " , "1");
		return this.getTransactionPhotoInner(db, statement, args);
	}
	
	public boolean insert(HeritagePhoto photo){
		return this.insert(
				photo.getId(),
				photo.getParent(),
				photo.getStartTime(),
				photo.getEndTime(),
				photo.getShareUri());
	}
	
	/**
	 * Five values bind five placeholders in ALL_COLUMNS order; a clash with an existing row on a
	 * uniqueness constraint replaces it.
	 */
	public boolean insert(String id , String parentId, String startTime,String endTime,String shareUri) {

		String[] values = new String[]{
				id        ,
				parentId  ,
				startTime ,
				endTime   ,
				shareUri
		};
		
		String paramPlace = paramPlaceMaker(values.length);

		String statement = StringUtil.strJoin(
			"INSERT OR REPLACE INTO " , TABLE_NAME , " ( " ,
					ALL_COLUMNS ,
				" ) ",
				" VALUES " ,
				" ( " ,
					paramPlace ,
				" ) "
				);

		return this.insertQueryOpe(statement, values);
	}
	
	/**
	 * Photos are written one by one in list order; per-photo results are ignored and true is
	 * returned unless an exception is thrown, and an empty list writes nothing.
	 */
	public boolean transactionInsert(SQLiteDatabase db,ArrayList<HeritagePhoto> photoArrayList) throws SQLException{
		for(HeritagePhoto photo :photoArrayList ){
			this.transactionInsert(db, photo);
		}
		return true;
	}
	
	public boolean transactionInsert(SQLiteDatabase db, HeritagePhoto photo) throws SQLException{
		return this.transactionInsert(
				db,
				photo.getId(),
				photo.getParent(),
				photo.getStartTime(),
				photo.getEndTime(),
				photo.getShareUri());
	}

	public boolean transactionInsert(SQLiteDatabase db, String id , String parentId, String startTime,String endTime,String shareUri) throws SQLException {
		this.getTransactionHeritagePhotoById(db, id);
		
		String[] values = new String[]{
				id        ,
				parentId  ,
				startTime ,
				endTime   ,
				shareUri
		};
		
		String paramPlace = paramPlaceMaker(values.length);

		String statement = StringUtil.strJoin(
			"INSERT OR REPLACE INTO " , TABLE_NAME , " ( " ,
					ALL_COLUMNS ,
				" ) ",
				" VALUES " ,
				" ( " ,
					paramPlace ,
				" ) "
				);

		// Same INSERT OR REPLACE as the non-transaction insert, but executed on the caller's
		// handle.
		return this.transactionInsertQueryOpe(db, statement, values);
	}


	
	// 一つの写真 
	public HeritagePhoto getHeritagePhotoData(Cursor c ){
		// Indexes 0 to 4 follow ALL_COLUMNS: id, parent_id, start_time, end_time and share_url.
		return new HeritagePhoto(
				getString(c , 0) , 
				getString( c , 1) ,
				getString( c , 2) ,
				getString( c , 3) ,
				getString( c , 4) );
	}
	
	class PhotoArrayListOpe implements CursorOperateListener{
		public ArrayList<HeritagePhoto> rtn = new ArrayList<HeritagePhoto>();
		public void operate(Cursor cursor){
			this.rtn.add(HeritagePhotoOperator.this.getHeritagePhotoData(cursor));
		}
	}
	
	/**
	 * Each call overwrites rtn, so the last row wins; if no row is delivered, rtn stays null and
	 * the lookups return null.
	 */
	class PhotoCursorOpe implements CursorOperateListener{
		public HeritagePhoto rtn = null;
		public void operate(Cursor cursor){
			this.rtn = HeritagePhotoOperator.this.getHeritagePhotoData(cursor);
		}
	}
	
}
