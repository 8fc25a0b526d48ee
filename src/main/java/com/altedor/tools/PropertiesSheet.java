package com.altedor.tools;

import android.content.SharedPreferences;

/**
 * Named string properties kept in one SharedPreferences sheet.
 */
public class PropertiesSheet {
	protected final SharedPreferences mPrefs;

	public PropertiesSheet(SharedPreferences prefs) {
		this.mPrefs = prefs;
	}

	public String get(String name, String defaultValue) {
		return mPrefs.getString(name, defaultValue);
	}

	/**
	 * Written synchronously, so another sheet on the same name reads it at once.
	 */
	public void put(String name, String value) {
		mPrefs.edit().putString(name, value).commit();
	}
}
