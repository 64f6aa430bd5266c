/*
 * Wraps Android SharedPreferences behind a lazily created shared instance and spreads values over
 * four private preference files. These are a general file for the typed get and put pairs, one for
 * the engine setting string, one for rating flags and one for the style number. Every read returns
 * a fixed default when the key is missing. Every write uses commit, which writes synchronously and
 * returns whether it succeeded. The instance has no fields of its own.
 */
package com.ralvanix.search.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharePersistent {
	/**
	 * ENGINEKEY and FENGGE are keys, not file names. They are stored in ENGINE_FILE_NAME and
	 * PEIZHI_FILE_NAME respectively.
	 */
	private static String ENGINEKEY = "enginekey34";//搜搜引擎
	private static String FENGGE = "fengge";//风格
	private static SharePersistent instance;
	public static final String ENGINE_FILE_NAME = "EngineSetting";//list搜索引擎配置信息
	public static final String PEIZHI_FILE_NAME = "PeiZhi";//风格
	public final static String ENGINE_RATE_NAME = "Enginerate";//评分

	public static SharePersistent getInstance() {
		if (instance == null) {
			instance = new SharePersistent();
		}
		return instance;
	}

	/**
	 * The general file used by clear, get, getBoolean, getInt, getLong and every put overload.
	 */
	private static final String FILE_NAME = "MagneticKing";

	/**
	 * 清除SharedPreferences
	 *
	 * @param context
	 */
	public void clear(Context context) {
		SharedPreferences.Editor edit = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		// Only the general file is emptied; the engine, style and rating files keep their values.
		edit.clear();
		edit.commit();
	}
	
	/**
	 * 清除SharedPreferences（清空整个文件）
	 * @param key
	 * @param context
	 */
	public boolean clear(Context context, String key) {
		SharedPreferences shared = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor edit = shared.edit();
		// key is not read. The whole general file is emptied, as with clear(Context), but here the
		// commit result is returned.
		return edit.clear().commit();
	}
	
	/**
	 * 获取SharedPreferences
	 *
	 * @param context
	 * @param key
	 * @return
	 */
	public String get(Context context, String key) {
		SharedPreferences shared = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// A missing key reads as the empty string.
		return shared.getString(key, "");
	}

	/**
	 * 获取搜索引擎配置
	 *
	 * @param context
	 * @return
	 */
	public String getengine(Context context) {
		SharedPreferences shared = context.getSharedPreferences(ENGINE_FILE_NAME,
				Context.MODE_PRIVATE);
		return shared.getString(ENGINEKEY, "");
	}
	
	/**
	 * 保存搜索引擎配置
	 * @param context
	 * @param value
	 * @return
	 */
	public boolean updateengine(Context context, String value) {
		SharedPreferences shared = context.getSharedPreferences(ENGINE_FILE_NAME,
				Context.MODE_PRIVATE);
		Editor edit = shared.edit();
		edit.putString(ENGINEKEY, value);
		return edit.commit();
	}

	/**
	 * 获取是否已评分
	 *
	 * @param context
	 * @param key
	 * @return
	 */
	public boolean getrateBoolean(Context context, String key) {
		SharedPreferences shared = context.getSharedPreferences(ENGINE_RATE_NAME,
				Context.MODE_PRIVATE);
		// A key never passed to putRate reads false. putRate only ever stores true, and no method
		// here removes it.
		return shared.getBoolean(key, false);
	}

	/**
	 * 记录已评分
	 * @param context
	 * @param key
	 * @return
	 */
	public boolean putRate(Context context, String key) {
		SharedPreferences shared = context.getSharedPreferences(ENGINE_RATE_NAME,
				Context.MODE_PRIVATE);
		Editor edit = shared.edit();
		edit.putBoolean(key, true);
		return edit.commit();
	}

	/**
	 * 获取风格，默认1
	 *
	 * @param context
	 * @return
	 */
	public int getFengge(Context context) {
		SharedPreferences shared = context.getSharedPreferences(PEIZHI_FILE_NAME,
				Context.MODE_PRIVATE);
		// Reads 1 until updateFengge has stored a value.
		return shared.getInt(FENGGE, 1);
	}

	/**
	 * 更新风格
	 * @param context
	 * @return
	 */
	public boolean updateFengge(Context context, int value) {
		SharedPreferences shared = context.getSharedPreferences(PEIZHI_FILE_NAME,
				Context.MODE_PRIVATE);
		Editor edit = shared.edit();
		edit.putInt(FENGGE, value);
		return edit.commit();
	}

	/**
	 * 获取SharedPreferences
	 *
	 * @param context
	 * @param key
	 * @return
	 */
	public boolean getBoolean(Context context, String key) {
		SharedPreferences shared = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return shared.getBoolean(key, false);
	}

	public int getInt(Context context, String key) {
		SharedPreferences shared = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// A missing key reads 0. In SharedPreferences, reading a key stored as another type throws
		// ClassCastException.
		return shared.getInt(key, 0);
	}

	public long getLong(Context context, String key) {
		SharedPreferences shared = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return shared.getLong(key, 0);
	}

	/**
	 * 向SharedPreferences存储数据
	 *
	 * @param context
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean put(Context context, String key, int value) {
		SharedPreferences shared = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor edit = shared.edit();
		// The int and long overloads write different types, so put(ctx, key, 5) stores an int and
		// must be read back with getInt, not getLong.
		edit.putInt(key, value);
		return edit.commit();
	}

	public boolean put(Context context, String key, long value) {
		SharedPreferences shared = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor edit = shared.edit();
		edit.putLong(key, value);
		return edit.commit();
	}

	/**
	 * 向SharedPreferences存储数据
	 *
	 * @param context
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean put(Context context, String key, String value) {
		SharedPreferences shared = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor edit = shared.edit();
		// SearchRecordUtil stores its JSON through this overload.
		edit.putString(key, value);
		return edit.commit();
	}

	/**
	 * @param context
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean put(Context context, String key, boolean value) {
		SharedPreferences shared = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor edit = shared.edit();
		edit.putBoolean(key, value);
		return edit.commit();
	}
}
