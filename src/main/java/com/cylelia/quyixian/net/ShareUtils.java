/*
 * Wraps one private SharedPreferences file named "quyixian" with typed get and save calls. Every
 * read falls back to the caller's default when the key is absent, and every save commits at once.
 */
package com.cylelia.quyixian.net;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings (session, grade, server address, …), all in one SharedPreferences
 * file.
 */
public class ShareUtils {
	private SharedPreferences sp;

	public ShareUtils(Context context) {
		sp = context.getSharedPreferences("quyixian", Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		// commit() writes before it returns, so a read that follows a save sees the new value.
		sp.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
