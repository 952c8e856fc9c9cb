package com.zensarel.itrack;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default shared preferences (the same file mSettings'
 * preference screen uses). The one-argument getters give false, 0 or "" when a key is not set.
 */
public class mPreference {

	private SharedPreferences mPrefs;

	/**
	 * This is the default shared preferences file, so these keys sit beside any preference
	 * screen's own keys.
	 */
	public mPreference(Context context) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean getBoolean(String key) {
		return mPrefs.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean def) {
		return mPrefs.getBoolean(key, def);
	}

	public int getInt(String key) {
		return mPrefs.getInt(key, 0);
	}

	public int getInt(String key, int def) {
		return mPrefs.getInt(key, def);
	}

	public float getFloat(String key, float def) {
		return mPrefs.getFloat(key, def);
	}

	public String getString(String key) {
		return mPrefs.getString(key, "");
	}

	public String getString(String key, String def) {
		return mPrefs.getString(key, def);
	}

	/**
	 * commit writes synchronously and blocks the calling thread until the disk write ends. Each
	 * put opens its own editor, so every value is a separate write.
	 */
	public void putBooleanAndCommit(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}

	public void putIntAndCommit(String key, int value) {
		mPrefs.edit().putInt(key, value).commit();
	}

	public void putFloatAndCommit(String key, float value) {
		mPrefs.edit().putFloat(key, value).commit();
	}

	public void putStringAndCommit(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}
}
