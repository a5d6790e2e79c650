package com.alsarel.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own key/value settings (session, user ids, Facebook data), kept in one private
 * SharedPreferences file.
 */
public class AppPreferences {

	private static final String PREFS_NAME = "AlsaRelPreferences";

	private SharedPreferences prefs;

	public AppPreferences(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns "" for a key never saved, never null.
	 */
	public String getValue(String key) {
		return prefs.getString(key, "");
	}

	public void saveValue(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void clearAll() {
		prefs.edit().clear().commit();
	}
}
