/*
 * Reads and writes typed values in the app's default SharedPreferences, using the Context held by
 * HasContext. Each setter gets a new editor, puts one value and commits it synchronously. A setter
 * returns false only when there is no context; the commit result itself is ignored.
 */
package jp.zalleza.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtil extends HasContext {
	
	public final static String NEXT_ACCESS = "next_access";

	public PreferenceUtil(Context context) {
		super(context);
	}

	/**
	 * Returns null when context is null, and the typed getters dereference the result directly, so
	 * they need a non-null context.
	 */
	public SharedPreferences getSharedPreferences() {
		SharedPreferences sp = null;
		if (context != null) {
			sp = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return sp;
	}
	
	public SharedPreferences.Editor getPreferenceEditor() {
		SharedPreferences.Editor ed = null;
		SharedPreferences sp = getSharedPreferences();
		if (sp != null) {
			ed = sp.edit();
		}
		return ed;
	}
	
	public int getInt(String key, int defInt) {
		return getSharedPreferences().getInt(key, defInt);
	}

	/**
	 * A true result means an editor was obtained and commit was called, not that the write
	 * succeeded.
	 */
	public boolean setInt(String key, int setInt) {
		boolean rtn = false;
		SharedPreferences.Editor ed = getPreferenceEditor();
		if (ed != null) {
			ed.putInt(key, setInt);
			ed.commit();
			rtn = true;
		}
		return rtn;
	}

	public long getLong(String key, long defLong) {
		return getSharedPreferences().getLong(key, defLong);
	}

	public boolean setLong(String key, long setLong) {
		boolean rtn = false;
		SharedPreferences.Editor ed = getPreferenceEditor();
		if (ed != null) {
			ed.putLong(key, setLong);
			ed.commit();
			rtn = true;
		}
		return rtn;
	}

	public boolean getBoolean(String key, boolean defBoolean) {
		return getSharedPreferences().getBoolean(key, defBoolean);
	}

	public boolean setBoolean(String key, boolean setBoolean) {
		boolean rtn = false;
		SharedPreferences.Editor ed = getPreferenceEditor();
		if (ed != null) {
			ed.putBoolean(key, setBoolean);
			ed.commit();
			rtn = true;
		}
		return rtn;
	}

	public String getString(String key, String defSting) {
		return getSharedPreferences().getString(key, defSting);
	}

	public boolean setString(String key, String setString) {
		boolean rtn = false;
		SharedPreferences.Editor ed = getPreferenceEditor();
		if (ed != null) {
			ed.putString(key, setString);
			ed.commit();
			rtn = true;
		}
		return rtn;
	}

    /**
     * Clears every key in the default preferences, including NEXT_ACCESS. Unlike the setters, it
     * does not check the editor for null.
     */
    public void resetAll() {
		dLog("RESETTTT");
		SharedPreferences.Editor ed = getPreferenceEditor();
        ed.clear().commit();
    }
}
