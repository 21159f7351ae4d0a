/*
 * Static wrappers over SharedPreferences, where key names the preferences file and subKey names
 * the entry in it. Writes choose the typed setter from the value's simple class name and save with
 * apply(), or with commit() in putValueCommit. Reads return fixed defaults, such as -1 or an empty
 * string, when an entry is absent. Beauty parameters and a bundle name share the "BeautyParams"
 * file; the parameter map is stored there as one JSON string under an entry of the same name.
 */
package com.calrovel.live.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class SharedPreferencesTool {


	/**
	 * 清除文件内数据
	 * @param context 上下文信息
	 * @param key 文件名
	 */
	public static void clearPreferences(Context context,String key){
		// Removes every entry in the file; apply() writes to disk in the background.
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.clear();
		edit.apply();
	}
	
	/**
	 * 存放数据
	 * @param key 文件名
	 * @param subKey 数据方key
	 * @param obj 数据
	 */
	public static void putValue(Context context,String key, String subKey, Object obj){
		// A null context is ignored without writing anything.
		if(context == null){
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		// Dispatch is by simple class name, so only Integer, Boolean, String, Long and Float are
		// accepted. Any other type, such as Double, throws RuntimeException before anything is
		// written, and a null obj throws NullPointerException here.
		String lastType = obj.getClass().getSimpleName();   
		if (TYPE_INTEGER.equals(lastType)) {
			edit.putInt(subKey, (Integer) obj);
		} else if (TYPE_BOOLEAN.equals(lastType)) {
			edit.putBoolean(subKey, (Boolean) obj);
		} else if (TYPE_STRING.equals(lastType)) {
			edit.putString(subKey, (String) obj);
		} else if (TYPE_LONG.equals(lastType)) {
			edit.putLong(subKey, (Long) obj);
		} else if (TYPE_FLOAT.equals(lastType)){
			edit.putFloat(subKey, (Float) obj);
		} else {
			throw new RuntimeException();
		}
		edit.apply();
	}
	
	
	/**
	 * 存放数据,立即写入
	 * @param key 文件名
	 * @param subKey 数据方key
	 * @param obj 数据
	 */
	public static void putValueCommit(Context context,String key, String subKey, Object obj){
		// Same dispatch as putValue, but commit() writes synchronously, so the value is on disk
		// when this returns.
		if(context == null){
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		String lastType = obj.getClass().getSimpleName();
		if (TYPE_INTEGER.equals(lastType)) {
			edit.putInt(subKey, (Integer) obj);
		} else if (TYPE_BOOLEAN.equals(lastType)) {
			edit.putBoolean(subKey, (Boolean) obj);
		} else if (TYPE_STRING.equals(lastType)) {
			edit.putString(subKey, (String) obj);
		} else if (TYPE_LONG.equals(lastType)) {
			edit.putLong(subKey, (Long) obj);
		} else if (TYPE_FLOAT.equals(lastType)){
			edit.putFloat(subKey, (Float) obj);
		} else {
			throw new RuntimeException();
		}
		edit.commit();
	}
	

	/**
	 * 获取指定list
	 * @param key 文件名
	 * @param subKey key
	 */
	public static List<String> getStringList(Context context,String key, String subKey) {
		SharedPreferences preferences = context.getSharedPreferences(key,Context.MODE_PRIVATE);
		String result =  preferences.getString(subKey, "");
		// Entries are split on "||". An absent entry gives a one-element list holding "", not an
		// empty list. The returned list is fixed-size, so adding to it throws.
		return Arrays.asList(result.trim().split("\\|\\|"));
	}

	/**
	 * 获取指定int型数据
	 * @param key 文件名
	 * @param subKey key
	 */
	public static int getInt2(Context context,String key, String subKey) {
		SharedPreferences preferences = context.getSharedPreferences(key,Context.MODE_PRIVATE);
		// -1 is returned for a missing entry.
		return preferences.getInt(subKey, -1);
	}

	/**
	 * 获取指定String型数据
	 * @param key 文件名
	 * @param subKey key
	 */
	public static String getString2(Context context,String key, String subKey) {
		SharedPreferences preferences = context.getSharedPreferences(key,Context.MODE_PRIVATE);
		// Returns "" rather than null when the entry is absent.
		return preferences.getString(subKey, "");
	}

	/**
	 * 获取指定boolean型数据,不存在返回true
	 * @param key 文件名
	 * @param subKey key
	 */
	public static boolean getBooleanDefaultTrue(Context context,String key, String subKey) {
		SharedPreferences preferences = context.getSharedPreferences(key,Context.MODE_PRIVATE);
		// A missing entry reads as true.
		return preferences.getBoolean(subKey, true);
	}

	/**
	 * 获取指定boolean型数据,不存在返回默认值
	 * @param key 文件名
	 * @param subKey key
	 */
	public static boolean getBoolean2(Context context,String key, String subKey, boolean defaultValue) {
		SharedPreferences preferences = context.getSharedPreferences(key,Context.MODE_PRIVATE);
		return preferences.getBoolean(subKey, defaultValue);
	}

	/**
	 * 获取指定long型数据
	 * @param key 文件名
	 * @param subKey key
	 */
	public static long getLong2(Context context,String key, String subKey) {
		SharedPreferences preferences = context.getSharedPreferences(key,Context.MODE_PRIVATE);
		return preferences.getLong(subKey, -1);
	}

	/**
	 * 获取指定float型数据
	 * @param key 文件名
	 * @param subKey key
	 */
	public static float getFloat2(Context context,String key, String subKey) {
		SharedPreferences preferences = context.getSharedPreferences(key,Context.MODE_PRIVATE);
		return preferences.getFloat(subKey, -1);
	}
	/**
	 * Compared against getSimpleName() in putValue and putValueCommit.
	 */
	public static final String TYPE_STRING = "String";
	public static final String TYPE_INTEGER = "Integer";
	public static final String TYPE_LONG = "Long";
	public static final String TYPE_BOOLEAN = "Boolean";
	public static final String TYPE_FLOAT = "Float";

	
	/**
	 * 保存美颜参数
	 */
	public static void saveBeautyParams(Context context, Map<String, Object> params){
	    // A null context or map is ignored. If serialization fails, the error is printed and
	    // apply() still runs without changing the stored JSON.
	    if (context == null || params == null) return;
        SharedPreferences preferences = context.getSharedPreferences("BeautyParams", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        try {
            Gson gson = new Gson();
			String json;
			if (gson instanceof Gson) {
				json = NBSGsonInstrumentation.toJson(gson, params);
			} else {
				json = gson.toJson(params);
			}
			// The whole map is stored as one JSON string, so each save replaces all parameters
			// saved before.
			edit.putString("BeautyParams", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        edit.apply();
    }

    /**
     * 获取美颜数据
     */
    public static Map<String, Object> getBeautyParams(Context context){
        SharedPreferences preferences = context.getSharedPreferences("BeautyParams", Context.MODE_PRIVATE);
        // A missing entry yields an empty HashMap, never null.
        String value =  preferences.getString("BeautyParams", null);
        DebugLogs.log("获取保存的美颜调节数据--》 " + value);
        Map<String, Object> dataMap = new HashMap<>();
        if (!TextUtils.isEmpty(value)) {
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String, Object>>() {}.getType();
			if (gson instanceof Gson) {
				dataMap = NBSGsonInstrumentation.fromJson(gson, value, type);
			} else {
				dataMap = gson.fromJson(value, type);
			}
        }

        return dataMap;
    }

	/**
	 * Kept in the BeautyParams file but under its own entry, so saveBeautyParams does not
	 * overwrite it.
	 */
	public static void saveBundleName(Context context,String bundleName){

		if (context == null) return;
		SharedPreferences preferences = context.getSharedPreferences("BeautyParams", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("bundleName",bundleName);
		edit.apply();

	}


	public static String  getBundleName(Context context){
		SharedPreferences preferences = context.getSharedPreferences("BeautyParams", Context.MODE_PRIVATE);
		 // Returns null when no bundle name has been saved.
		 return preferences.getString("bundleName", null);
	}

}
