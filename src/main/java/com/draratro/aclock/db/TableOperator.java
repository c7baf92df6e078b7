/*
 * Provides the base class for table operators: SQL fragments for building query text, two query
 * runners, and typed cursor readers. dbQuery holds a class-wide lock, opens the database from
 * DBManager's helper, passes each row to a CursorOperateListener, and closes both cursor and
 * database. It swallows any exception, so callers see the listener's default. transactionDBQuery
 * runs on a database the caller holds, never closes it, and lets exceptions escape. Each *Ope
 * helper pairs one small listener class with one of these runners and returns the value the
 * listener captured.
 */
package com.draratro.aclock.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.zalleza.android.util.LogUtil;
import jp.zalleza.android.util.StringUtil;

public class TableOperator extends LogUtil{

	/**
	 * Static fields are hidden, not overridden. Subclasses declare their own TABLE_NAME and refer
	 * to it directly.
	 */
	protected static final String TABLE_NAME = "";

	/**
	 * Most fragments carry their own spaces, so adjacent pieces stay separated when joined.
	 * COMMA_SHORT has none because it splits stored CSV keys.
	 */
	public static final String SELECT = "SELECT ";
	public static final String INSERT_OR_REPLACE_INTO = "INSERT OR REPLACE INTO ";
	public static final String UPDATE = " UPDATE ";
	public static final String SET = " SET ";
	public static final String COUNT = " COUNT(*) ";
	public static final String FROM = " FROM ";
	public static final String ASC = " ASC ";
	public static final String DESC = " DESC ";
	public static final String ORDER_BY = " ORDER BY ";
	public static final String LIMIT = " LIMIT ";
	public static final String WHERE = " WHERE ";
	public static final String DOT = ".";
	public static final String COMMA = " , ";
	public static final String COMMA_SHORT = ",";
	public static final String AND = " AND ";
	public static final String IN = " IN ";
	public static final String NOT_EQ = " != ";
	public static final String EQ = " = ";
	public static final String QUESTION = " ? ";
	public static final String RANDOM = " RANDOM() ";
	public static final String VALUES = " VALUES ";
	public static final String ROWID = " rowid ";


	public static String commaJoin(Object... array){
		return StringUtil.strJoin(true,COMMA,array);
	}
	/**
	 * Adds " =  ? " to the last column by writing into the caller's array, and uses " =  ? , " as
	 * the separator for the rest. An empty argument throws ArrayIndexOutOfBoundsException, and a
	 * non-String last element throws ClassCastException.
	 */
	public static String updateColumnJoin(Object... updateColumns){
		Object[] tempObjects = new Object[updateColumns.length+2];
		System.arraycopy(updateColumns, 0, tempObjects,0, updateColumns.length);
		tempObjects[tempObjects.length-2] = EQ;
		tempObjects[tempObjects.length-1] = QUESTION;
		String last = (String) updateColumns[updateColumns.length-1];
		updateColumns[updateColumns.length-1] = last + " =  ? ";
		return StringUtil.strJoin(true," =  ? "+COMMA,updateColumns);
	}

	/**
	 * Returns true when the query runs without error. A query error leaves it false.
	 */
	protected boolean insertQueryOpe(String query, String[] param){
		// The result is also false when DBManager has no helper, because dbQuery then does
		// nothing.
		BooleanResultOpe callback = new BooleanResultOpe();
		dbQuery(query,param,callback);
		return callback.rtn;
	}

	protected void transactionQuery(SQLiteDatabase db, String query, String[] param, CursorOperateListener lisnter){
		transactionDBQuery(db,query,param,lisnter);
	}

	protected boolean transactionInsertQueryOpe(SQLiteDatabase db, String query, String[] param) throws SQLException {
		BooleanResultOpe callback = new BooleanResultOpe();
		transactionDBQuery(db,query,param,callback);
		callback.rtn = true;
		return callback.rtn;
	}
	/**
	 * rtn becomes true only if the statement yields at least one row, because only dbQuery sets
	 * BooleanResultOpe after the loop.
	 */
	protected boolean transactionUpdateQueryOpe(SQLiteDatabase db, String query, String[] param) throws SQLException{
		BooleanResultOpe callback = new BooleanResultOpe();
		transactionDBQuery(db,query,param,callback);
		return callback.rtn;
	}

	/**
	 * Reads column 0 of the last row as 0/1. No row, a failure or a missing helper gives false.
	 */
	protected boolean booleanGetQueryOpe(String query, String[] param){
		BooleanCursorOpe callback = new BooleanCursorOpe();
		dbQuery(query,param,callback);
		return callback.rtn;
	}
	protected boolean transactionBooleanGetQueryOpe(SQLiteDatabase db, String query, String[] param) throws SQLException{
		BooleanCursorOpe callback = new BooleanCursorOpe();
		transactionDBQuery(db,query,param,callback);
		return callback.rtn;
	}
	/**
	 * Keeps "" when no row comes back. When several rows come back, the last one wins.
	 */
	protected String transactionStringGetQueryOpe(SQLiteDatabase db, String query, String[] param) throws SQLException{
		StringCursorOpe callback = new StringCursorOpe();
		transactionDBQuery(db,query,param,callback);
		return callback.rtn;
	}


	/**
	 * Returns -1 when no row comes back or the query fails. For example, COUNT(*) always yields
	 * one row.
	 */
	protected int intGetQueryOpe(String query, String[] param){
		IntCursorOpe callback = new IntCursorOpe();
		dbQuery(query,param,callback);
		return callback.rtn;
	}

	protected int transactionIntGetQueryOpe(SQLiteDatabase db, String query, String[] param) throws SQLException{
		IntCursorOpe callback = new IntCursorOpe();
		transactionDBQuery(db,query,param,callback);
		return callback.rtn;
	}

	protected class StringCursorOpe implements CursorOperateListener{
		public String rtn = "";
		@Override
		public void operate(Cursor cursor) {
			rtn = getString(cursor,0);
		}
	}

	protected class IntCursorOpe implements CursorOperateListener{
		public int rtn = -1;
		@Override
		public void operate(Cursor cursor) {
			rtn = getInt(cursor,0);
		}
	}

	/**
	 * Set true once per row, and by dbQuery after a run without error, so zero-row statements also
	 * report success there.
	 */
	protected class BooleanResultOpe implements CursorOperateListener{
		public boolean rtn = false;
		@Override
		public void operate(Cursor cursor) {
			rtn = true;
		}
	}

	protected class BooleanCursorOpe implements CursorOperateListener{
		public boolean rtn = false;
		@Override
		public void operate(Cursor cursor) {
			rtn = getBooleanFromInt(cursor, 0);
		}
	}



	/**
	 * There is one lock for every operator instance of every subclass, so all dbQuery calls run
	 * one at a time. getLock exposes it so other code can join the same serialization.
	 */
	private static final Object lock = new Object();

	/**
	 * The listener sees rows in cursor order and is called once per row. The listener must read
	 * the row before the next moveToNext.
	 */
	public void dbQuery(String query, String[] selectionArg, CursorOperateListener lisnter){
		synchronized (lock){
			// With no helper nothing runs and the listener keeps its defaults.
			DBHelper helper = DBManager.getInstance().getHelper();
			if(helper!=null){
				SQLiteDatabase db = null;
				Cursor cursor = null;
				try {
					// The database is opened per call and closed in finally, so no connection
					// outlives a call.
					db = helper.openDatabase();
					cursor = db.rawQuery(query,selectionArg);
					if(cursor!=null){
						while(cursor.moveToNext()){
							lisnter.operate(cursor);
						}
						// The finally block closes the cursor again only if it is still open, for
						// example when a listener threw mid-loop.
						cursor.close();
				}
					// Reached only when rawQuery and every listener call returned normally.
					if(lisnter instanceof BooleanResultOpe){
						((BooleanResultOpe) lisnter).rtn = true;
					}
				} catch (Exception e) {
					// query failures are ignored; callers keep their default result
				}finally{
					if(cursor!=null && !cursor.isClosed()){
						cursor.close();
					}
					if(db!=null){
						db.close();
					}
				}
			}
		}
	}

	/**
	 * The caller owns db, its transaction and the error handling. This method takes no lock and
	 * closes only the cursor.
	 */
	public void transactionDBQuery(SQLiteDatabase db ,String query, String[] selectionArg, CursorOperateListener lisnter) throws SQLException{
			Cursor cursor = db.rawQuery(query,selectionArg);
			if(cursor!=null){
				while(cursor.moveToNext()){
					lisnter.operate(cursor);
				}
				cursor.close();
			}
	}

	protected DBHelper getDBHelper(){
		return DBManager.getInstance().getHelper();
	}

	/**
	 * For example, inRange("a","b","0930") gives "( a <= '0930' AND '0930' <= b )", comparing
	 * values as quoted literals. Column names go in unchanged. A null target becomes the literal
	 * 'null' through string concatenation.
	 */
	public String inRange(String col_1, String col_2, String target){
		// quotes are doubled so the value stays inside its SQL literal
		String safeTarget = target == null ? null : target.replace("'", "''");
		String rtn = "( "+col_1+" <= '"+safeTarget+"'" + AND + "'"+safeTarget+"' <= "+col_2+" )";
		return rtn;
	}

	/**
	 * when cursor return null, it will return zero length string.
	 */
	public String getString(Cursor cursor, int index){
		String rtn = cursor.getString(index);
		if(rtn==null || rtn.equals("")) rtn = "";
		return rtn;
	}

	public float getFloat(Cursor cursor , int index){
		return cursor.getFloat(index);
	}

	public int getInt(Cursor cursor , int index){
		return cursor.getInt(index);
	}

	public long getLong(Cursor cursor , int index){
		return cursor.getLong(index);
	}

	/**
	 * 0 is false and 1 is true and other is false.
	 */
	public boolean getBooleanFromInt(Cursor cursor , int index){
		return getBooleanFromInt(cursor,index,false);
	}

	/**
	 * 0 is false, 1 is true, (other is def)
	 */
	public boolean getBooleanFromInt(Cursor cursor , int index, boolean defBool){
		// Any value other than 0 or 1, such as 2 or -1, yields defBool.
		boolean rtn = defBool;
		switch(cursor.getInt(index)){
		case 0:
			rtn = false;
			break;
		case 1:
			rtn = true;
			break;
		}
		return rtn;
	}

	/**
	 * get string as attribute from boolean value.
	 * @param value it is converted to 1 or 0.
	 * @return string as decimal.
	 */
	public String getStringIntBoolean(boolean value){
		return String.valueOf(getIntFromBoolean(value));
	}

	public int getIntFromBoolean(boolean value){
		int rtn = 0;
		if(value){
			rtn = 1;
		}
		return rtn;
	}

	/**
	 * @return if value is true return "1", false "0".
	 */
	public String getDecimalStrFromBoolean(boolean value){
		return StringUtil.toStr(getIntFromBoolean(value));
	}

	/**
	 * @return like "? , ? , ?" without a trailing separator.
	 */
	public String paramPlaceMaker(int paramNum){
		// Callers pass the length of the array they bind, so the placeholders and the arguments
		// stay equal in number.
		return StringUtil.strMultiple("?", paramNum, " , ");
	}

	public static Object getLock(){
		return lock;
	}

	/**
	 * get calendar from String "yyyyMMdd" format.
	 * @param index of date string column.
	 * @return calendar. or null if no match.
	 */
	public Calendar getCalendarFromYMD(Cursor cursor , int index){
		Calendar cal = null;
		String target = cursor.getString(index);
		if(target == null) return null;
		// find() takes the first run of eight digits anywhere in the text, not the whole value.
		Pattern pattern = Pattern.compile("(\\d{4})(\\d{2})(\\d{2})");
		Matcher matcher = pattern.matcher(target);

		if(matcher.find()){
			// getInstance starts from the current time, so hour, minute and second keep their
			// current values. Only year, month and day are replaced.
			cal = Calendar.getInstance();
			// The month is reduced by one because Calendar months start at 0. Calendar is lenient
			// by default, so an out-of-range month or day rolls over instead of failing.
			cal.set(
				Integer.parseInt(matcher.group(1)),
				Integer.parseInt(matcher.group(2))-1,
				Integer.parseInt(matcher.group(3))
			);
		}
		return cal;
	}
}
