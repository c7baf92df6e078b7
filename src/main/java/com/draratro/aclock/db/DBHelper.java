/*
 * Opens an SQLite database that ships prebuilt in the app's assets instead of being built by SQL.
 * createEmptyDataBase copies the asset to the database path only when no file exists there yet.
 * openDatabase then opens that file read-write and keeps the handle, so close() can release it
 * along with the helper's own connection. onCreate and onUpgrade do nothing, so schema and data
 * come only from the copied file.
 */
package com.draratro.aclock.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class DBHelper extends SQLiteOpenHelper {
	public static final int DB_VER = 2;
	public static final String DB_NAME = "alpha_clock_v2";
	public static final String DB_NAME_ASSETS = "alpha_clock_v2.db";

	private final Context mContext; // コンテキスト
	private SQLiteDatabase mDataBase; // データベースオブジェクト

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VER);
		mContext = context;
	}

	/**
	 * 指定したデータベースがあれば何もしない。 データベースがなければデータベースファイルを作成する。
	 * @throws IOException
	 */
	public void createEmptyDataBase() throws IOException {
		
		if (checkDataBaseExists() == true) { // すでに存在する
			
		} else { // データベースがない
			try {
				SQLiteDatabase db = this.getReadableDatabase(); // 空のDBを作成（直後にAssetsからのコピーで上書きする）
				db.close();
				// The copy overwrites the file the helper has just created; that connection is
				// closed first so it is not held open during the write.
				copyDataBaseFromAsset();
			} catch (IOException e) {
				// Copy failures surface as java.lang.Error, not IOException, so a caller that
				// catches IOException will not see them.
				throw new Error("Error copying database");
			}
		}
		
	}

	/**
	 * DBファイルが存在するか否かチェックする
	 * 
	 * @return true 存在する false 存在しない
	 */
	public boolean checkDataBaseExists() {
		// ターゲットとなるファイルのパスを取得
		String path = mContext.getDatabasePath(DB_NAME).getPath();
		File file = new File(path);
		if (file.exists() == true) {
			// すでに存在する
			return true;
		} else {
			// 存在しない
			return false;
		}
	}

	/**
	 * Assetsフォルダに配置されたDBファイルをデータベースディレクトリにコピーする。
	 * 
	 * @throws IOException
	 */
	public void copyDataBaseFromAsset() throws IOException {
		InputStream in = null;
		OutputStream out = null;

		// assetsをアプリケーションの格納先を取得
		in = mContext.getAssets().open(DB_NAME_ASSETS);

		// ターゲットとなるDBのパスを指定
		String outFileName = mContext.getDatabasePath(DB_NAME).getPath();

		try {
			// ファイルストリームをコピー
			out = new FileOutputStream(outFileName);
			// Copies in 1024-byte chunks until read returns -1 at end of stream; a 2500-byte asset
			// goes out as 1024, 1024 and 452 bytes.
			byte[] buffer = new byte[1024];
			int size = 0;
			while ((size = in.read(buffer)) > 0) {
				out.write(buffer, 0, size);
			}
			out.flush();
		} catch (IOException ex) {
			throw ex;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					throw ex;
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
					throw ex;
				}
			}
		}
	}

	/**
	 * データベースをオープンする。
	 */
	public SQLiteDatabase openDatabase() throws SQLException {
		String path = mContext.getDatabasePath(DB_NAME).getPath();
		mDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		return mDataBase;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 作らない（Assetsからコピーする）
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 何もしない
	}

	/** データベースをクローズする。 */
	@Override
	public synchronized void close() {
		// mDataBase is set only by openDatabase, so it is null if that was never called.
		if (mDataBase != null) {
			mDataBase.close();
		}
		super.close();
	}
	
	
	
	
	
	/**
	 * Read SQL text from InputStream
	 * 
	 * @param inputStream
	 *            InputStream to use for read sql file
	 */
	public String readSQLFile(java.io.InputStream inputStream)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new InputStreamReader(inputStream,
					"utf-8"));
			String line;
			// sql文をstringに格納
			while ((line = reader.readLine()) != null) {
				// readLine strips line endings, so each line gets a \n appended; CRLF input comes
				// out with plain \n, and the text always ends with a newline.
				sb.append(line + "\n");
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return sb.toString();
	}
	
	
}
