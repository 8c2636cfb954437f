/*
 * Reads and writes typed values in one private SharedPreferences file named after the app package.
 * The constructor opens that file and an editor and stores both in static fields. As a result, the
 * most recently constructed helper decides which file every instance reads and writes. getInstance
 * caches the first helper created through it. Each put writes one key and commits before
 * returning.
 */
package com.widget.android.i;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared Preferences 帮助类
 * 
 */
public class PrefsHelper {
	private Context context;
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor editor;
	/**
	 * Replaced by the package name in the constructor before any file is opened, so this initial
	 * value is never used as the file name.
	 */
	private String prefsName = "jzspark_preferences";// 系统参数配置文件名

	private static PrefsHelper instance = null;

	public PrefsHelper(Context c) {
		this.context = c;
		prefsName = context.getPackageName();
		// Both calls must run before any get or put, since those methods read the static prefs and
		// editor fields these calls fill.
		getPrefs();
		getEditor();
	}

	/**
	 * 初始化获取实例
	 * 
	 * @param context
	 * @return
	 */
	public static PrefsHelper getInstance(final Context context) {
		if (instance == null) {
			// Only the first context passed is used; later arguments are ignored once the instance
			// exists.
			instance = new PrefsHelper(context);
		}
		return instance;
	}

	/**
	 * 获取存贮的Boolean值
	 * 
	 * @param paraName
	 * @param defaultVal
	 * @return
	 */
	public boolean getBoolean(final String paraName, final boolean defaultVal) {
		return prefs.getBoolean(paraName, defaultVal);
	}

	/**
	 * 获取INT值
	 * 
	 * @param paraName
	 * @param defaultVal
	 * @return
	 */
	public int getInt(final String paraName, final int defaultVal) {
		return prefs.getInt(paraName, defaultVal);
	}

	/**
	 * 获取Long值
	 * 
	 * @param paraName
	 * @param defaultVal
	 * @return
	 */
	public long getLong(final String paraName, final long defaultVal) {
		return prefs.getLong(paraName, defaultVal);
	}

	/**
	 * 获取存贮的String值
	 * 
	 * @param paraName
	 * @param defaultVal
	 * @return
	 */
	public String getString(final String paraName, final String defaultVal) {
		return prefs.getString(paraName, defaultVal);
	}

	public SharedPreferences getPrefs() {
		// Also replaces the static field, so calling this changes the file every instance reads.
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return prefs;
	}

	public SharedPreferences.Editor getEditor() {
		// Opens a fresh editor on each call and replaces the shared one that every put method
		// writes through.
		editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		return editor;
	}

	public void putInt(final String paraName, final int value) {
		editor.putInt(paraName, value);
		// commit writes synchronously and returns a success flag, which this method does not pass
		// on.
		editor.commit();
	}

	public void putLong(final String paraName, final long value) {
		editor.putLong(paraName, value);
		editor.commit();
	}

	public void putString(final String paraName, final String value) {
		editor.putString(paraName, value);
		editor.commit();
	}

	public void putBoolean(final String paraName, final boolean value) {
		editor.putBoolean(paraName, value);
		editor.commit();
	}
}
