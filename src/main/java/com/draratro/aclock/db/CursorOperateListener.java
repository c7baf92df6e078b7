/*
 * Callback through which table operators turn a query Cursor into objects.
 */
package com.draratro.aclock.db;

import android.database.Cursor;

public interface CursorOperateListener {
	public void operate(Cursor cursor);
}
