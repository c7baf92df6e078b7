/*
 * Reads and writes heritage rows in the v2_heritage table through the inherited TableOperator
 * query helpers, using one shared instance. Reads build a SELECT over ALL_COLUMNS, run it through
 * dbQuery or transactionDBQuery with a cursor listener, and turn each row into a Heritage by
 * column position. Writes bind fifteen values in that same column order. The Heritage-level insert
 * and update first store the name and country translations and the photo rows through their own
 * operators, then write the heritage row that refers to them by CSV keys. Methods prefixed with
 * transaction work on a SQLiteDatabase handle supplied by the caller.
 */
package com.draratro.aclock.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.draratro.aclock.control.PreferenceManager;
import com.draratro.aclock.data.Heritage;

import java.util.ArrayList;

import jp.zalleza.android.util.StringUtil;

public class HeritageOperator extends TableOperator {
	// 世界遺産セッティング
	protected static final String TABLE_NAME	= "v2_heritage";
	// カラム一定
	protected static final String COL_ID			= "_id";
	protected static final String COL_VERSION 			= "version";
	protected static final String COL_NAME 			= "name";
	protected static final String COL_COUNTRY 		= "country";
	protected static final String COL_PHOTOS 			= "photos";
	protected static final String COL_CAMERA 			= "camera";
	protected static final String COL_LENS 			= "lens";
	protected static final String COL_IS_COMINGSOON 		= "coming_soon";
	protected static final String COL_FILES 			= "files";
	protected static final String COL_DOWNLOADED_FILE 	= "downloaded_file";
	protected static final String COL_IS_DOWNLOADED		= "is_downloaded";
	protected static final String COL_DEFAULT_THUMBNAIL = "default_thumbnail";
	protected static final String COL_BGM = "bgm";
	protected static final String COL_WALLPAPER_X = "wallpaper_x";
	protected static final String COL_THUMBNAIL_X = "thumbnail_x";
	
	// "-"のときにデータを保持しない
	public static final String DOWNLOADED_FILE_EMPTY = "-";
	
	/**
	 * The order here is a contract: getHeritageData and getTransactionHeritageData read results by
	 * index, and the insert and update argument arrays bind positionally, so a new column must go
	 * at the same position in all of them.
	 */
	protected static final String ALL_COLUMNS = commaJoin(
										COL_ID ,
										COL_VERSION ,
										COL_NAME ,
										COL_COUNTRY ,
										COL_PHOTOS ,
										COL_CAMERA ,
										COL_LENS ,
										COL_IS_COMINGSOON ,
										COL_FILES ,
										COL_DOWNLOADED_FILE,
										COL_IS_DOWNLOADED,
										COL_DEFAULT_THUMBNAIL,
										COL_BGM,
										COL_WALLPAPER_X,
										COL_THUMBNAIL_X);

	
	/**
	 * Lists the same columns in the same order as ALL_COLUMNS, so the first fifteen entries of
	 * transactionUpdate's args line up with the SET placeholders this builds.
	 */
	protected static final String UPDATE_ALL_COLUMNS = updateColumnJoin(
			COL_ID ,
			COL_VERSION ,
			COL_NAME ,
			COL_COUNTRY ,
			COL_PHOTOS ,
			COL_CAMERA ,
			COL_LENS ,
			COL_IS_COMINGSOON ,
			COL_FILES ,
			COL_DOWNLOADED_FILE,
			COL_IS_DOWNLOADED,
			COL_DEFAULT_THUMBNAIL,
			COL_BGM,
			COL_WALLPAPER_X,
			COL_THUMBNAIL_X);
	
	/**
	 * Created eagerly when the class loads, and its constructor in turn fetches the I18nOperator
	 * and HeritagePhotoOperator instances.
	 */
	private static HeritageOperator inst = new HeritageOperator();
	public static HeritageOperator getInstance(){
		return inst;
	}

	/**
	 * Used by the Heritage-level insert and update to write the translated name and country
	 * entries before the heritage row that points at them.
	 */
	private I18nOperator        i18Ope   = null;
	private HeritagePhotoOperator photoOpe = null;
	
	private HeritageOperator() {
		setIsDebug(false);
		i18Ope = I18nOperator.getInstance();
		photoOpe = HeritagePhotoOperator.getInstance();
	}

	// Inner
	private Heritage getHeritageInner(String steatement, String[] args ){
		// The listener keeps only the last row it is handed; with LIMIT 1 that is the single
		// match, and if no row matches rtn stays null and null is returned.
		HeritageCursorOpe heritOpe = new HeritageCursorOpe();
		dbQuery(steatement, args, heritOpe);
		return heritOpe.rtn;
	}

	private ArrayList<Heritage> getHeritageArrayListInner(String steatement, String[] args ){
		HeritageArrayListCursorOpe heritOpe = new HeritageArrayListCursorOpe();
		dbQuery(steatement, args, heritOpe);
				
		return heritOpe.rtn;
	}

	/**
	 * The id comes from preferences, so a stored id with no matching row yields null.
	 */
	public Heritage getCurrentHeritage(){
		String currentId = PreferenceManager.getInstance().getCurrentHeritage();		
		return this.getHeritageById(currentId);
	}
	
	/**
	 *  Getter
	 * 
	 */
	public Heritage getHeritageById(String id) {
		String state = StringUtil.strJoin(
				"SELECT ", ALL_COLUMNS ,
					" FROM " , TABLE_NAME ,
					" WHERE " , COL_ID , " = " , " ? " ,
					" LIMIT " , "1");
		String[] args = new String[]{id};
		return this.getHeritageInner(state, args);
	}
	public Heritage getRandomHeritageExceptCurrent(){
		String currentId = PreferenceManager.getInstance().getCurrentHeritage();
		return this.getRandomHeritageWithoutId(currentId);
		
	}
	/**
	 * Only downloaded rows other than except_id qualify, with "1" bound as the is_downloaded
	 * value; if the excluded heritage is the only downloaded one, nothing matches and null comes
	 * back.
	 */
	public Heritage getRandomHeritageWithoutId(String except_id){
		String state = StringUtil.strJoin(
				"SELECT " , ALL_COLUMNS ,
				" FROM " , TABLE_NAME ,
				" WHERE " , COL_ID            , " != " , " ? " ,
				" AND "   , COL_IS_DOWNLOADED , " = "   , " ? ", 
				" ORDER BY " , " RANDOM() " ,
				" LIMIT " , "1");
		String[] args = new String[]{
				except_id, "1"
				};
		Heritage ret = this.getHeritageInner(state, args);
		return ret;
		
	}
	/**
	 * ランダムに取得
	 */
	public Heritage getRandomHeritage(){
		// No download or coming-soon filter is applied, so any row may be picked; an empty table
		// gives null.
		String state = StringUtil.strJoin(
				"SELECT " , ALL_COLUMNS ,
				" FROM " , TABLE_NAME ,
				" ORDER BY " , " RANDOM() " ,
				" LIMIT " , "1");
		return this.getHeritageInner(state, null);		
	}
	
	public Heritage[] getAllHeritages(){
		String state = StringUtil.strJoin(
				"SELECT " , ALL_COLUMNS ,
				" FROM " , TABLE_NAME ,
				" ORDER BY " , " rowid " , " ASC " ) ;
		ArrayList<Heritage> rtn = this.getHeritageArrayListInner(state, null);
		// Numbers are positions in rowid order starting at 0, so three rows get 0, 1 and 2.
		int num = 0;
		for(Heritage h : rtn){
			h.setNumber(num);
			num++;
		}
		return rtn.toArray(new Heritage[]{});
	}
	
	public ArrayList<Heritage> getHeritagesDownloaed(){
		String state = StringUtil.strJoin(
				"SELECT " , ALL_COLUMNS ,
				" FROM " , TABLE_NAME ,
				" WHERE " , COL_IS_DOWNLOADED, " = ", getStringIntBoolean(true),
				" ORDER BY " , " rowid " , " ASC " ) ;
		ArrayList<Heritage> rtn = this.getHeritageArrayListInner(state, null);
		// Numbering counts downloaded rows only: with rows A, B and C where only A and C are
		// downloaded, C gets 1 here but 2 in getAllHeritages.
		int num = 0;
		for(Heritage h : rtn){
			h.setNumber(num);
			num++;
		}
		return rtn;
	}
	
	/**
	 *  Version Getter
	 */
	public int getVersionById(String id){
		String state = StringUtil.strJoin(
				"SELECT " , COL_VERSION ,
				" FROM " , TABLE_NAME ,
				" WHERE " , COL_ID, " = " ,
					" ? " , 
				" LIMIT " , "1");
		
		String[] args = new String[]{id};
		return intGetQueryOpe(state, args);
	}

	/**
	 *  Version Trancaction単体Getter
	 */
	public int transactionGetVersionById(SQLiteDatabase db, String id) throws SQLException {
		// Same query as getVersionById, but run on the caller's database handle.
		String state = StringUtil.strJoin(
				"SELECT " , COL_VERSION ,
				" FROM " , TABLE_NAME ,
				" WHERE " , COL_ID, " = " ,
					" ? " , 
				" LIMIT " , "1");
		
		String[] args = new String[]{id};
		return transactionIntGetQueryOpe(db, state, args);
	}
	
	/**
	 * IS_DOWNLOAD Getter
	 * @param id
	 * @return
	 */
	public boolean isDownloadById(String id){
		// Reads only the is_downloaded column of the matching row.
		String state = StringUtil.strJoin(
				"SELECT " , COL_IS_DOWNLOADED ,
				" FROM " , TABLE_NAME ,
				" WHERE " , COL_ID, " = " ,
					" ? " , 
				" LIMIT " , "1");
		String[] args = new String[]{id};
		return booleanGetQueryOpe(state, args);
	}
	

	/**
	 * IS_DOWNLOAD  Trancaction単体Getter
	 * @param db
	 * @param id
	 * @return
	 */
	public boolean transactionIsDownloadById(SQLiteDatabase db, String id) throws SQLException {
		String state = StringUtil.strJoin(
				"SELECT " , COL_IS_DOWNLOADED ,
				" FROM " , TABLE_NAME ,
				" WHERE " , COL_ID, " = " ,
					" ? " , 
				" LIMIT " , "1");
		String[] args = new String[]{id};
		return transactionBooleanGetQueryOpe(db, state, args);
	}

	/**
	 * FILE_ID  Trancaction単体Getter
	 * @param db
	 * @param id
	 * @return
	 */
	public String transactionGetDownloadFileIdById(SQLiteDatabase db, String id) throws SQLException {
		// Reads the downloaded_file column, which holds DOWNLOADED_FILE_EMPTY when no file is
		// kept.
		String state = StringUtil.strJoin(
				"SELECT " , COL_DOWNLOADED_FILE ,
				" FROM " , TABLE_NAME ,
				" WHERE " , COL_ID, " = " ,
					" ? " , 
				" LIMIT " , "1");
		String[] args = new String[]{id};
		return transactionStringGetQueryOpe(db, state, args);
	}
	
	/**
	 * The Transaction listener variants below differ only in handing their database handle to the
	 * Heritage constructor.
	 */
	class HeritageCursorOpe implements CursorOperateListener{
		public Heritage rtn = null;
		public void operate(Cursor cursor) {
			this.rtn = HeritageOperator.this.getHeritageData(cursor);
		}
	}
	class HeritageArrayListCursorOpe implements CursorOperateListener{
		public ArrayList<Heritage> rtn = new ArrayList<Heritage>();
		public void operate(Cursor cursor) {
			this.rtn.add(HeritageOperator.this.getHeritageData(cursor));
		}
	}
	class TransactionHeritageCursorOpe implements CursorOperateListener{
		public SQLiteDatabase db  = null;
		public Heritage       rtn = null;
		TransactionHeritageCursorOpe(SQLiteDatabase db){
			this.db = db;
		}
		public void operate (Cursor cursor ){
			this.rtn = HeritageOperator.this.getTransactionHeritageData(this.db, cursor);	
		}
	}
	class TransactionHeritageArrayListCursorOpe implements CursorOperateListener{
		public  ArrayList<Heritage> rtn = new ArrayList<Heritage>();
		public  SQLiteDatabase db  = null;
		TransactionHeritageArrayListCursorOpe(SQLiteDatabase db){
			this.db = db;
		}
		public void operate (Cursor cursor ){
			this.rtn.add(HeritageOperator.this.getTransactionHeritageData(this.db, cursor));	
		}
	}
	
	/**
	 * Same lookup as getHeritageById, but queried on the caller's handle and building the Heritage
	 * with that handle.
	 */
	public Heritage getTransactionHeritageById(SQLiteDatabase db, String id){
		String state = StringUtil.strJoin(
				"SELECT " , ALL_COLUMNS ,
					" FROM " , TABLE_NAME ,
					" WHERE " , COL_ID , " = " , " ? " ,
					" LIMIT " , "1");
		
		String[] args = new String[]{id};
		
		TransactionHeritageCursorOpe cursorOpe = new TransactionHeritageCursorOpe(db);
		this.transactionDBQuery(db, state, args, cursorOpe);
		return cursorOpe.rtn;
	}

	public boolean updateHeritageDownloaded(String id, boolean isDownload, String downloadedFile){
		String state = StringUtil.strJoin(
				" UPDATE " , TABLE_NAME ,
					 " SET " ,
					 		COL_IS_DOWNLOADED  , " = " , " ? " ,
					 	" , " ,
					 		COL_DOWNLOADED_FILE, " = " , " ? "  ,
					 " WHERE " , COL_ID ,  " = " , " ? " );
		
		// Values bind in placeholder order: the flag, the file, then the id for the WHERE clause.
		// Only these two columns change; the rest of the row is left as it is.
		String[] args = new String[]{
				getDecimalStrFromBoolean(isDownload),
				downloadedFile,
				id};
		
		this.dLog("#updateHeritageDownloaded query -> ",state);
		return this.insertQueryOpe(state, args);
	}

	/*********************************
	 * Insert & Update
	 *********************************/
	public boolean transactionInsert(SQLiteDatabase db, Heritage heritage) throws SQLException{
		// Translations and photos are written before the row that refers to them by keys; an
		// SQLException from any of these stops the method before the heritage row is written.
		this.i18Ope.transactionInsert(db, heritage.getName() );
		this.i18Ope.transactionInsert(db, heritage.getCountry() );
		this.photoOpe.transactionInsert(db, heritage.getHeritagePhotoArray());
		this.transactionInsert(
					db,
					heritage.getId(),
					heritage.getVersion(),
					heritage.getName().getCsvKeys(),
					heritage.getCountry().getCsvKeys(),
					heritage.getCsvHeritagePhotoIDs(),
					heritage.getCameraId(),
					heritage.getLensId(),
					heritage.isCommingSoon(), 
					heritage.getCsvFileIDs(),
					heritage.getDownloadedFileId(),
					heritage.isDownloaded(),
					heritage.getDefaultThumbnail(),
					heritage.getBgm().getId(),
					heritage.getWallpaperX(),
					heritage.getThumbnailX());
		// The boolean from the row insert is discarded, so this returns true unless an exception
		// is thrown.
		return true;
	}

	
	public boolean transactionInsert(SQLiteDatabase db , String id , int version , 
										String nameCsvKey,
										String countryCsvkey,
										String heritagePhotos,
										String cameraId,
										String lensId,
										boolean isCommingSoon,
										String fileIds,
										String downloadedFileId,
										boolean isDownloaded,
										String defaultThumbnail,
										String bgm,
										float wallpaperX,
										float thumbnailX) throws SQLException {

		// Values follow ALL_COLUMNS order; the two flags go through getStringIntBoolean, and the
		// version and float offsets are stored as their string forms.
		String[] args = new String[]{
				id               ,
				StringUtil.toStr(version)			 ,
				nameCsvKey       ,
				countryCsvkey    ,
				heritagePhotos   ,
				cameraId         ,
				lensId	         ,
				getStringIntBoolean(isCommingSoon),
				fileIds          ,
				downloadedFileId ,
				getStringIntBoolean(isDownloaded),
				defaultThumbnail,
				bgm,
				StringUtil.toStr(wallpaperX),
				StringUtil.toStr(thumbnailX)
		};
		
		// If the new row clashes with an existing one on a uniqueness constraint, SQLite deletes
		// the old row and writes this one, so the call both creates and overwrites.
		String command =  "INSERT OR REPLACE INTO " ;
		// One placeholder per bound value, fifteen in all, matching the fifteen columns.
		String paramPlace = this.paramPlaceMaker(args.length);
		String statement = StringUtil.strJoin(
				command  ,
				TABLE_NAME ,
				" ( " , ALL_COLUMNS , " ) " ,
				" VALUES " ,
				" ( " , paramPlace , " ) "
				);
		return this.transactionInsertQueryOpe(db, statement, args);
	}
	
	public boolean transactionUpdate(SQLiteDatabase db, Heritage heritage) throws SQLException{
		this.i18Ope.transactionInsert(db, heritage.getName() );
		this.i18Ope.transactionInsert(db, heritage.getCountry() );
		this.photoOpe.transactionInsert(db, heritage.getHeritagePhotoArray());
		
		// Unlike transactionInsert, this passes the row write's result through to the caller.
		return this.transactionUpdate(
					db,
					heritage.getId(),
					heritage.getVersion(),
					heritage.getName().getCsvKeys(),
					heritage.getCountry().getCsvKeys(),
					heritage.getCsvHeritagePhotoIDs(),
					heritage.getCameraId(),
					heritage.getLensId(),
					heritage.isCommingSoon(), 
					heritage.getCsvFileIDs(),
					heritage.getDownloadedFileId(),
					heritage.isDownloaded(),
					heritage.getDefaultThumbnail(),
					heritage.getBgm().getId(),
					heritage.getWallpaperX(),
					heritage.getThumbnailX());
	}
	
	public boolean transactionUpdate(SQLiteDatabase db, String id , int version , 
										String nameCsvKey,
										String countryCsvkey,
										String heritagePhotos,
										String cameraId,
										String lensId,
										boolean isCommingSoon,
										String fileIds,
										String downloadedFileId,
										boolean isDownloaded,
										String defaultThumbnail,
										String bgm,
										float wallpaperX,
										float thumbnailX) throws SQLException {

		// The first fifteen values bind the SET placeholders and the trailing id binds the WHERE
		// placeholder; _id is rewritten with its own value.
		String[] args = new String[]{
				id               ,
				StringUtil.toStr(version)			 ,
				nameCsvKey       ,
				countryCsvkey    ,
				heritagePhotos   ,
				cameraId         ,
				lensId	         ,
				getStringIntBoolean(isCommingSoon),
				fileIds          ,
				downloadedFileId ,
				getStringIntBoolean(isDownloaded),
				defaultThumbnail,
				bgm,
				StringUtil.toStr(wallpaperX),
				StringUtil.toStr(thumbnailX),
				id
		};
		
		String command =  " UPDATE " ;
			
		String statement = StringUtil.strJoin(
				command  ,
				TABLE_NAME ,
				" SET " , UPDATE_ALL_COLUMNS ,
				" WHERE " , COL_ID , " = " , " ? "
				);
		dLog("#transactionUpdate, QUERY " , statement);
		// Logs the bound values joined with " : " next to the statement.
		dLog("#transactionUpdate, param" , StringUtil.strJoin(true," : ", (Object[])args));
		return this.transactionUpdateQueryOpe(db, statement, args);
	}

	/**
	 * Indexes 0 to 14 follow ALL_COLUMNS: 7 and 10 are coming_soon and is_downloaded read as
	 * integers with false as the fallback, and 13 and 14 are wallpaper_x and thumbnail_x.
	 */
	private Heritage getHeritageData(Cursor c){
		return new Heritage(
			getString(c,  0),
			getInt(c,     1),
			getString(c,  2),
			getString(c,  3),
			getString(c,  4),
			getString(c,  5),
			getString(c,  6),
			getBooleanFromInt(c, 7,false),
			getString(c,  8),
			getString(c,  9),
			getBooleanFromInt(c, 10,false),
			getString(c, 11),
			getString(c, 12),
			getFloat(c, 13),
			getFloat(c, 14));		
	}
	
	/**
	 * Same column mapping as getHeritageData, with the database handle passed first to the
	 * Heritage constructor.
	 */
	private Heritage getTransactionHeritageData(SQLiteDatabase db,Cursor c){
		return new Heritage(
				db,
				getString(c,  0),
				getInt(c,     1),
				getString(c,  2),
				getString(c,  3),
				getString(c,  4),
				getString(c,  5),
				getString(c,  6),
				this.getBooleanFromInt(c, 7, false),
				getString(c,  8),
				getString(c,  9),
				this.getBooleanFromInt(c, 10, false),				
				getString(c, 11),
				getString(c, 12),
				getFloat(c, 13),
				getFloat(c, 14));
	}
	
}
