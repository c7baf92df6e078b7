/*
 * Reads and writes per-language text rows keyed by an id, using the query runners and cursor
 * readers of TableOperator. A lookup splits a comma-separated id list, builds an IN clause with
 * one placeholder per id, and runs it through either the locking dbQuery path or a database the
 * caller already holds. It collects the rows into a map keyed by language and hands that map to
 * the caller's I18nTextMap through putAll. Inserts use INSERT OR REPLACE with the three columns in
 * ALL_COLUMNS order, for one row or for each entry of an I18nTextMap.
 */
package com.draratro.aclock.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.draratro.aclock.data.I18nText;
import com.draratro.aclock.data.I18nTextMap;

import java.util.HashMap;
import java.util.Map;

import jp.zalleza.android.util.StringUtil;

public class I18nOperator extends TableOperator {
	protected static final String TABLE_NAME = "v2_i18n";
	protected static final String COL_ID = "_id";
	protected static final String COL_LANG = "lang";
	protected static final String COL_VALUE = "value";
	/**
	 * The order here must match the indexes read in getI18nText and the order of the bound values
	 * in both insert forms.
	 */
	protected static final String ALL_COLUMNS = TableOperator.commaJoin(new String[]{
		COL_ID, COL_LANG, COL_VALUE
	});

	/**
	 * The shared instance is created when the class loads, but the public constructor still lets
	 * callers build their own.
	 */
	private static I18nOperator instance = new I18nOperator();

	public static I18nOperator getInstance(){
		return instance;
	}

	public I18nOperator(){

	}

	/**
	 * For "a,b" the ids are ["a","b"], paramPlace is "? , ?" and the query ends in "_id IN ( ? , ?
	 * ) ;". Ids are not trimmed, so "a, b" binds " b". An empty string still yields one id, "".
	 * Because dbQuery swallows errors, a failed query leaves toSetMap unchanged.
	 */
	public void setI18nTextsFromCsvKeys(String csvKeys, I18nTextMap toSetMap){
		String[] ids = csvKeys.split(TableOperator.COMMA_SHORT);
		String paramPlace = paramPlaceMaker(ids.length);
		String query = StringUtil.strJoin(new String[]{
			SELECT, ALL_COLUMNS, FROM ,TABLE_NAME ,WHERE ,
			COL_ID,IN," ( ",paramPlace," ) ",";"
		});
		HashMapI18nTextCursorOpe callback = new HashMapI18nTextCursorOpe();
		dbQuery(query,ids,callback);
		toSetMap.putAll(callback.rtn);
	}

	/**
	 * Runs on the caller's open database without the shared lock and without closing it. Any
	 * SQLException reaches the caller, so the surrounding transaction can be rolled back.
	 */
	public void setTransactionI18nTextsFromCsvKeys(SQLiteDatabase db, String csvKeys, I18nTextMap toSetMap){
		String[] ids = csvKeys.split(TableOperator.COMMA_SHORT);
		String paramPlace = paramPlaceMaker(ids.length);
		String query = StringUtil.strJoin(new String[]{
			SELECT, ALL_COLUMNS, FROM ,TABLE_NAME ,WHERE ,
			COL_ID,IN," ( ",paramPlace," ) ",";"
		});
		HashMapI18nTextCursorOpe callback = new HashMapI18nTextCursorOpe();
		transactionDBQuery(db,query,ids,callback);
		toSetMap.putAll(callback.rtn);
	}

	/**
	 * On a uniqueness conflict, SQLite's OR REPLACE deletes the existing row before inserting. The
	 * result is true when the statement ran without error.
	 */
	public boolean insert(I18nText i18nText){
		return insert(
			i18nText.getId(),
			i18nText.getLang(),
			i18nText.getValue()
		);
	}

	public boolean insert(String id, String lang, String value){
		String[] param = new String[]{
			id,
			lang,
			value
		};
		String paramPlace = paramPlaceMaker(param.length);
		String query = StringUtil.strJoin(new String[]{
			INSERT_OR_REPLACE_INTO,TABLE_NAME ,
			" ( ",ALL_COLUMNS," ) ",VALUES," ( ",paramPlace," ) "
		});
		return insertQueryOpe(query,param);
	}

	/**
	 * Each entry's own result is ignored. The method returns true unless an exception escapes, and
	 * an empty map writes nothing and still returns true.
	 */
	public boolean transactionInsert(SQLiteDatabase db, I18nTextMap map) throws SQLException{
		for(Map.Entry<String,I18nText> e:map.getMap().entrySet()){
			I18nText i18nText = e.getValue();
			transactionInsert(db, i18nText);
		}
		return true;
	}

	public boolean transactionInsert(SQLiteDatabase db, I18nText i18nText) throws SQLException{
		return transactionInsert(
			db,
			i18nText.getId(),
			i18nText.getLang(),
			i18nText.getValue()
		);
	}


	/**
	 * transactionInsertQueryOpe forces its result to true, so this returns true or throws.
	 */
	public boolean transactionInsert(SQLiteDatabase db, String id, String lang, String value) throws SQLException{
		String[] param = new String[]{
			id,
			lang,
			value
		};
		String paramPlace = paramPlaceMaker(param.length);
		String query = StringUtil.strJoin(new String[]{
			INSERT_OR_REPLACE_INTO,TABLE_NAME ,
			" ( ",ALL_COLUMNS," ) ",VALUES," ( ",paramPlace," ) "
		});
		return transactionInsertQueryOpe(db, query,param);
	}

	/**
	 * Called once per row. Because rows are keyed by language, two matching ids with the same lang
	 * keep only the later row.
	 */
	class HashMapI18nTextCursorOpe implements CursorOperateListener{
		public HashMap<String, I18nText> rtn = new HashMap<String, I18nText>();
		@Override
		public void operate(Cursor cursor) {
			I18nText tmp = getI18nText(cursor);
			rtn.put(tmp.getLang(),tmp);
		}
	}

	/**
	 * Reads by column position, so it only fits cursors selected with ALL_COLUMNS. getString turns
	 * SQL NULL into "".
	 */
	public I18nText getI18nText(Cursor cursor){
		return new I18nText(
			getString(cursor,0),//COL_ID = "_id";
			getString(cursor,1),//COL_LANG = "lang";
			getString(cursor,2)//COL_VALUE = "value";
		);
	}
}
