/*
 * Stores and reads app settings in one private SharedPreferences file named by PREF_NAME, which
 * each method fetches again from App.get() rather than caching. Writers open an Editor, apply
 * their change and call commit(), which writes synchronously on the calling thread; its boolean
 * result is ignored. Readers return a fixed default when the key is absent. All the typed methods
 * share one key space, so a key must be read with the getter matching the type it was saved with,
 * or SharedPreferences throws ClassCastException.
 */
package com.renbevia.studyspace.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.renbevia.studyspace.App;

import java.util.HashSet;
import java.util.Set;

/**
 * SharedPreference的封装工具类
 */
public class PrefUtil {

	/**
	 * 保存的SharedPreferences在手机展示的名称
	 */
	private static final String PREF_NAME = "studyspace_pref";

	/**
	 * 按key-value对保存String型值
	 * 
	 * @param strs
	 */
	public static void savePref(String... strs) {
		// Null or a single argument writes nothing; otherwise strs must hold an even count, each
		// key followed by its value.
		if (null == strs || strs.length < 2) {
			return;
		}
		SharedPreferences pref = App.get().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		Editor editor = pref.edit();
		// Steps by two over key/value pairs, so ("a","1","b","2") puts a=1 and b=2 into the same
		// Editor.
		for (int i = 0; i < strs.length; i += 2) {
			editor.putString(strs[i], strs[i + 1]);
		}
		// One commit covers every pair, so they are written together rather than with one file
		// write per pair.
		editor.commit();
	}

	/**
	 * 保存boolean值
	 * 
	 * @param key String
	 * @param value boolean
	 */
	public static void savePref(String key, boolean value) {
		SharedPreferences pref = App.get().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 保存int值
	 * 
	 * @param key String
	 * @param value int
	 */
	public static void savePref(String key, int value) {
		SharedPreferences pref = App.get().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * 保存long值
	 * 
	 * @param key String
	 * @param value long
	 */
	public static void savePref(String key, long value) {
		SharedPreferences pref = App.get().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * 保存float值
	 * 
	 * @param key String
	 * @param value float
	 */
	public static void savePref(String key, float value) {
		SharedPreferences pref = App.get().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public static void saveStringSet(String key, Set<String> value) {
		Editor editor = App.get().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE).edit();
		// The removal is committed on its own before the new set is put in a second edit, so the
		// key is briefly absent between the two commits.
		editor.remove(key);
		editor.commit();
		// 先移除旧值再写入
		editor = App.get().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE).edit();
		editor.putStringSet(key, value);
		editor.commit();
	}

	public static Set<String> getStringSetPref(String key) {
		SharedPreferences pref = App.get().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		// A missing key yields a new empty HashSet, never null.
		return pref.getStringSet(key, new HashSet<String>());
	}

	/**
	 * 从PREF中读取String
	 * 
	 * @param name String
	 * @return String
	 */
	public static String getPref(String name) {
		SharedPreferences pref = App.get().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		// Null when the key was never saved or has been removed.
		return pref.getString(name, null);
	}

	/**
	 * 从PREF中读取boolean
	 * 
	 * @param name String
	 * @return Boolean
	 */
	public static Boolean getBooleanPref(String name) {
		SharedPreferences pref = App.get().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		return pref.getBoolean(name, false);
	}

	/**
	 * 从PREF中读取boolean
	 * 
	 * @param name String
	 * @return Boolean
	 */
	public static Boolean getBooleanPref(String name, boolean defaultValue) {
		SharedPreferences pref = App.get().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		return pref.getBoolean(name, defaultValue);
	}

	/**
	 * 从PREF中读取int
	 * 
	 * @param name String
	 * @return int
	 */
	public static int getIntPref(String name) {
		SharedPreferences pref = App.get().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		// The default is -1, so a stored -1 cannot be told apart from a missing key; use the
		// two-argument overload when -1 is a real value.
		return pref.getInt(name, -1);
	}

	/**
	 * 从PREF中读取int
	 * 
	 * @param name String
	 * @return int
	 */
	public static int getIntPref(String name, int defaultValue) {
		SharedPreferences pref = App.get().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		return pref.getInt(name, defaultValue);
	}

	/**
	 * 从PREF中读取float
	 * 
	 * @param name String
	 * @return float
	 */
	public static float getFloatPref(String name) {
		SharedPreferences pref = App.get().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		// The default is -1.0f, which is ambiguous in the same way as getIntPref(String).
		return pref.getFloat(name, -1.0f);
	}

	/**
	 * 从PREF中读取float
	 * 
	 * @param name String
	 * @return float
	 */
	public static float getFloatPref(String name, float defaultValue) {
		SharedPreferences pref = App.get().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		return pref.getFloat(name, defaultValue);
	}

	/**
	 * 从PREF中删除一个配置
	 * 
	 * @param names
	 */
	public static void removePref(String names) {
		Editor editor = App.get().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE).edit();
		// Removes only the single key passed in; removing a key that does not exist commits with
		// no change.
		editor.remove(names);
		editor.commit();
	}
}
