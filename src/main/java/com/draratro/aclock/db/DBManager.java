/*
 * Holds the app-wide DBHelper in an eager singleton. setDB must run before getHelper returns
 * anything but null; it builds the helper and makes sure the database file has been copied from
 * assets.
 */
package com.draratro.aclock.db;

import android.content.Context;

import java.io.IOException;

public class DBManager {
	private static DBManager instance = new DBManager();

	public static DBManager getInstance() {
		return instance;
	}

	private DBHelper helper = null;

	private DBManager() {
		this.helper = null;
	}

	/**
	 * SQLite DBを初期化
	 * @param context
	 */
	public void setDB(Context context) {
		try {
			this.helper = new DBHelper(context);
			this.helper.createEmptyDataBase();
		} catch (IOException e) {
			throw new RuntimeException("DBManager IOException", e);
		}
	}

	public DBHelper getHelper() {
		return this.helper;
	}

	public void setHelper(DBHelper helper) {
		this.helper = helper;
	}

}
