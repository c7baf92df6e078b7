/*
 * Loads and stores lens rows, whose link column holds the comma-separated keys of i18n text rows.
 * A lookup by id selects ALL_COLUMNS with LIMIT 1 and maps the row by position into LensData. The
 * plain path goes through the locking dbQuery, while the transaction path runs on the caller's
 * database and also passes that database to the LensData constructor. Storing a record first
 * writes its link texts through I18nOperator and then writes the lens row with the link's CSV
 * keys. Both writes use the same database, so they fall inside the caller's transaction.
 */
package com.draratro.aclock.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draratro.aclock.data.LensData;

import jp.zalleza.android.util.StringUtil;

public class LensDataOperator extends TableOperator {
	protected static final String TABLE_NAME = "v2_lens";
	protected static final String COL_ID = "_id";
	protected static final String COL_VERSION = "version";
	protected static final String COL_NAME = "name";
	protected static final String COL_IMAGE_PATH = "image_path";
	protected static final String COL_SPEC = "spec";
	protected static final String COL_LINK = "link_url";
	/**
	 * The order must match the indexes in both getLensData forms and the parameter order in the
	 * second transactionInsert.
	 */
	protected static final String ALL_COLUMNS = commaJoin(new String[]{
			COL_ID, COL_VERSION, COL_NAME, COL_IMAGE_PATH, COL_SPEC, COL_LINK
	});

	public static LensDataOperator instance = new LensDataOperator();
	/**
	 * Set in the constructor to the shared I18nOperator, which the insert path uses to write link
	 * texts.
	 */
	private I18nOperator i18Ope = null;

	public LensDataOperator(){
		i18Ope = I18nOperator.getInstance();
	}

	public static LensDataOperator getInstance(){
		return instance;
	}

	/**
	 * Returns null when no row matches. It also returns null when the query fails or no helper
	 * exists, because dbQuery swallows errors and the callback keeps its default.
	 */
	private LensData getLensDataInner(String query, String[] param){
		CursorOperateCallback callback = new CursorOperateCallback();
		dbQuery(query, param, callback);
		return callback.rtn;
	}

	/**
	 * Builds "SELECT <columns> FROM v2_i18n..." in the same style, here "WHERE _id = ? LIMIT 1" on
	 * v2_lens, with the id bound rather than inlined.
	 */
	public LensData getLensDataById(String id){
		String[] param = new String[]{
			id
		};
		String query = StringUtil.strJoin(new String[]{
			SELECT,ALL_COLUMNS,FROM,TABLE_NAME,WHERE,COL_ID,EQ," ? ",LIMIT,"1"
		});
		return getLensDataInner(query,param);
	}

	/**
	 * No lock is taken and db is not closed. A SQLException propagates, and null means no row
	 * matched.
	 */
	private LensData getTransactionLensDataInner(SQLiteDatabase db, String query, String[] param){
		CursorTransactionOperateCallback callback = new CursorTransactionOperateCallback(db);
		transactionDBQuery(db, query, param, callback);
		return callback.rtn;
	}

	public LensData getTransactionLensDataById(SQLiteDatabase db, String id){
		String[] param = new String[]{
			id
		};
		String query = StringUtil.strJoin(new String[]{
			SELECT,ALL_COLUMNS,FROM,TABLE_NAME,WHERE,COL_ID,EQ," ? ",LIMIT,"1"
		});
		return getTransactionLensDataInner(db,query,param);
	}

	/**
	 * Link texts are written before the lens row. If the second insert throws, the texts stay
	 * written unless the caller rolls back. data.getLink() must not be null.
	 */
	public boolean transactionInsert(SQLiteDatabase db, LensData data){
		i18Ope.transactionInsert(db, data.getLink());
		return transactionInsert(
			db,
			data.getId(),
			data.getVersion(),
			data.getName(),
			data.getImagePath(),
			data.getSpec(),
			data.getLink().getCsvKeys()
		);
	}

	/**
	 * Every bound value is a string, so version is converted first. The return value is true or an
	 * exception is thrown.
	 */
	public boolean transactionInsert(SQLiteDatabase db, String id, int version, String name, String imagePath, String spec, String linkCsvKey){
		String[] param = new String[]{
			id,
			StringUtil.toStr(version),
			name,
			imagePath,
			spec,
			linkCsvKey
		};
		String paramPlace = paramPlaceMaker(param.length);
		String query = StringUtil.strJoin(new String[]{
			INSERT_OR_REPLACE_INTO,TABLE_NAME ,
			" ( ",ALL_COLUMNS," )",VALUES," ( ",paramPlace," ) "
		});
		return transactionInsertQueryOpe(db, query,param);
	}

	/**
	 * With LIMIT 1 this runs at most once. With zero rows rtn stays null.
	 */
	class CursorOperateCallback implements CursorOperateListener{
		public LensData rtn = null;
		@Override
		public void operate(Cursor cursor) {
			rtn = getLensData(cursor);
		}
	}

	/**
	 * Keeps the caller's database so each row can be built with getLensData(cursor, db).
	 */
	class CursorTransactionOperateCallback implements CursorOperateListener{
		public LensData rtn = null;
		public SQLiteDatabase db = null;
		CursorTransactionOperateCallback(SQLiteDatabase db){
			this.db = db;
		}
		@Override
		public void operate(Cursor cursor) {
			rtn = getLensData(cursor,db);
		}
	}

	/**
	 * Maps columns by position and passes the link column as a raw string. NULL text columns
	 * become "".
	 */
	public LensData getLensData(Cursor c){
		return new LensData(
			getString(c,0),//COL_ID = "_id";
			getInt(c,1),//COL_VERSION = "version";
			getString(c,2),//COL_NAME = "name";
			getString(c,3),//COL_IMAGE_PATH = "image_path";
			getString(c,4),//COL_SPEC = "spec";
			getString(c,5)//COL_LINK = "link_url";
		);
	}

	/**
	 * Same mapping as the one-argument form, but it also hands db to LensData so it can be used
	 * within the caller's transaction.
	 */
	public LensData getLensData(Cursor c, SQLiteDatabase db){
		return new LensData(
			getString(c,0),//COL_ID = "_id";
			getInt(c,1),//COL_VERSION = "version";
			getString(c,2),//COL_NAME = "name";
			getString(c,3),//COL_IMAGE_PATH = "image_path";
			getString(c,4),//COL_SPEC = "spec";
			getString(c,5),//COL_LINK = "link_url";
			db
		);
	}

}
