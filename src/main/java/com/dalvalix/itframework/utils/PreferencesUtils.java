/*
 * Reads and writes booleans, strings and dates in a private SharedPreferences file named
 * "itframework". The preferences are fetched afresh from ITApplication's stored context on every
 * call, and each write is committed synchronously.
 */
package com.dalvalix.itframework.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvalix.itframework.ITApplication;

import java.util.Date;

/**
 * Values kept in the framework's own preferences file.
 */
public class PreferencesUtils {

	private static final String PREFERENCES_NAME = "itframework";

	private static SharedPreferences getPreferences() {
		// Depends on ITApplication.onCreate having stored the context. Before that, the context is
		// null and this call throws a NullPointerException.
		return ITApplication.getItApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static Boolean getBooleanValueFromPreferences(String key, boolean defaultValue) {
		return getPreferences().getBoolean(key, defaultValue);
	}

	public static void setBooleanValueToPreferences(String key, boolean value) {
		// commit writes on the calling thread and returns whether it succeeded; that result is not
		// checked here.
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public static String getStringValueFromPreferences(String key, String defaultValue) {
		return getPreferences().getString(key, defaultValue);
	}

	public static void setStringValueToPreferences(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	/**
	 * Dates are kept as milliseconds since the epoch.
	 */
	public static Date getDateValueFromPreferences(String key, Date defaultValue) {
		SharedPreferences preferences = getPreferences();
		// Checked first because otherwise getLong's fallback of 0 would turn into a real date at
		// the epoch instead of defaultValue.
		if (!preferences.contains(key)) {
			return defaultValue;
		}
		return new Date(preferences.getLong(key, 0L));
	}

	public static void setDateValueToPreferences(String key, Date value) {
		// getTime is called on the value, so a null date throws here.
		getPreferences().edit().putLong(key, value.getTime()).commit();
	}
}
