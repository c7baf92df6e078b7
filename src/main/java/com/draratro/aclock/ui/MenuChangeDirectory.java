/*
 * Adds a storage-location row to the menu, whose description can be rewritten to show whether
 * storage is external or internal.
 */
package com.draratro.aclock.ui;

import android.content.Context;

import com.draratro.aclock.R;

import jp.zalleza.android.util.ContextManager;

public class MenuChangeDirectory extends MenuRowWithDescription {

	public static final String TITLE_FIELD = "MenuChangeDirectory_TITLE";
	public static final String DESCRIPTION_FIELD = "MenuChangeDirectory_DESCRIPTION";

	public MenuChangeDirectory() {

		super(TITLE_FIELD, DESCRIPTION_FIELD);
	}

	/**
	 * オプションメニューのテキストのラベルを変更する.
	 */
	public void changeCurrentDirectoryDescription(boolean isExternal) {
		Context context = ContextManager.getInstance().getContext();

		String using = isExternal ?
				context.getString(R.string.storage_external) :
				context.getString(R.string.storage_internal);

		// The storage_current string is used as a format string with the chosen storage name as
		// its argument. Each call replaces the description text.
		String storage = String.format(context.getString(R.string.storage_current), using);

		getDescription().setText(storage);
	}
}
