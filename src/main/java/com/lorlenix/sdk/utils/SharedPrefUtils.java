/*
 * A process-wide wrapper around one SharedPreferences file whose name comes from a string
 * resource, with typed reads and writes. Bitmaps are stored as Base64 PNG text, maps and objects
 * as JSON through Gson or org.json, and objects also get a companion key holding their class name.
 * Every write goes through the single shared editor; most commit synchronously, while
 * putHashMapData applies. The image helpers fetch a bitmap on a background thread and cache it
 * under its own URL.
 */
package com.lorlenix.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPrefUtils {
	private SharedPreferences mPrefs;
	/**
	 * One editor is reused for every write, so each commit or apply flushes whatever changes it
	 * holds at that moment.
	 */
	private SharedPreferences.Editor mEditor;

	/**
	 * The instance is created on the first getInstance call and JVM class initialisation guards
	 * it, so SdkUtils must already have an application context by then.
	 */
	private static class SingletonHolder {
		private static final SharedPrefUtils INSTANCE = new SharedPrefUtils();
	}

	private SharedPrefUtils() {
		mPrefs = SdkUtils.getAppContext().getSharedPreferences(SdkUtils.getStringById(SdkUtils.getResourceId("wy_config", "string")), Context.MODE_PRIVATE);
		mEditor = mPrefs.edit();
	}

	public static SharedPrefUtils getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/** 清除SP */
	public void deleteData(String key) {
		mEditor.remove(key);
		mEditor.commit();
	}

	/** Base64字符串PNG转Bitmap */
	public Bitmap getBitmap(String key) {
		Bitmap bitmap = null;
		String imgBase64 = mPrefs.getString(key, "");

		// A missing key reads as "" and gives null, as do bytes that BitmapFactory cannot decode.
		if (!imgBase64.equals("")) {
			byte[] bytes = Base64.decode(imgBase64.getBytes(), Base64.NO_PADDING);
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}

		return bitmap;
	}

	/**
	 * 获取保存的Boolean数据
	 *
	 * @param key
	 * @param defValue
	 */
	public boolean getBoolean(final String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	/**
	 * 获取Hashmap数据
	 *
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public <V> HashMap<String, V> getHashMapData(final String key, Class<V> type) {
		String retHashMapStr = mPrefs.getString(key, "");

		// A missing key returns null, not an empty map.
		if ("".equals(retHashMapStr)) {
			return null;
		}

		HashMap retHashMap = new HashMap();
		Gson gson = new Gson();

		JsonParser jsonParser = new JsonParser();
		JsonObject json = jsonParser.parse(retHashMapStr).getAsJsonObject();
		Set<Map.Entry<String, JsonElement>> entrySet = json.entrySet();

		for (Map.Entry<String, JsonElement> entry : entrySet) {
			// Each top-level value must be a JSON object; for example {"u":{"id":3}} with a type
			// whose id field is an int gives a map from "u" to an object with id 3.
			retHashMap.put(entry.getKey(),gson.fromJson((JsonObject) entry.getValue(), type));
		}
        
		return retHashMap;
	}

	/**
	 * 获取保存的Long数据，不存在时返回0
	 * @param key
	 */
	public Long getLong(String key){
		return mPrefs.getLong(key, 0);
	}
	/**
	 * 取出保存的linkedHashmap
	 *
	 * @param key
	 */
	@SuppressWarnings("unchecked")
	public LinkedHashMap<String, String> getMap(String key) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		String data = mPrefs.getString(key, "");

		try {
			// Expects the array written by putMap and merges the keys of all its objects into one
			// map, a later key overwriting an earlier one; a missing key parses "" and throws,
			// which is logged and leaves the map empty.
			JSONArray dataArr = new JSONArray(data);

			for (int j = 0; j < dataArr.length(); j++) {
				JSONObject dataJson = dataArr.getJSONObject(j);

				JSONArray array = dataJson.names();

				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						String name = array.getString(i);
						map.put(name, dataJson.getString(name));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * 获取保存的对象数据
	 *
	 * @param key
	 * @param type
	 */
	public <T> T getObject(String key, Class<T> type) {
		// Returns null unless the class name saved by putObject equals type's name exactly; a
		// stored subclass does not match.
		Gson gson = new Gson();
		String json = mPrefs.getString(key, null);
		String className = mPrefs.getString(key + "_class_name", null);

		if (json == null || className == null || !className.equals(type.getName())) {
			return null;
		}

		try {
			// A JSON parse error is logged and null is returned.
			return gson.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public String getString(String key) {
		return mPrefs.getString(key, "");
	}

	/**
	 * 获取保存的String数据
	 *
	 * @param key
	 * @param defaultValue
	 */
	public String getString(final String key, String defaultValue) {
		return mPrefs.getString(key, defaultValue);
	}

	/**
	 * 将Bitmap保存成Base64字符串
	 *
	 * @param key
	 * @param bitmap
	 */
	public void putBitmap(String key, Bitmap bitmap) {
		String bmp64;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			// PNG is lossless, so the quality value of 50 is ignored; a null bitmap throws here,
			// which is logged, and nothing is stored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
			byte[] bytes = baos.toByteArray();

			bmp64 = new String(Base64.encodeToString(bytes, Base64.DEFAULT));
			mEditor.putString(key, bmp64).commit();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Boolean数据保存到SP
	 *
	 * @param key
	 * @param value
	 */
	public void putBoolean(final String key, boolean value) {
		mEditor.putBoolean(key, value).commit();
	}

	/**
	 * hashmap 数据保存到SP
	 *
	 */
	@SuppressWarnings("unchecked")
	public <K, V> void putHashMapData(final String key, Map<K, V> dataMap) {
		// Unlike the other setters this writes with apply, so the disk write finishes in the
		// background; if serialisation fails the error is logged and apply still runs.
		try {
			Gson gson = new Gson();
			String dataMapStr = gson.toJson(dataMap);
			mEditor.putString(key, dataMapStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mEditor.apply();
	}

	/** 将键key的值保存为value */
	public void putLong(String key, Long value) {
		// The value is unboxed, so it must not be null.
		mEditor.putLong(key, value).commit();
	}
	
	/**
	 * 把map数据存入sp
	 *
	 * @param key
	 * @param dataMap
	 */
	public void putMap(String key, LinkedHashMap<String, String> dataMap) {
		JSONArray array = new JSONArray();
		Set<Map.Entry<String, String>> entries = dataMap.entrySet();
		Iterator<Map.Entry<String, String>> iterator = entries.iterator();
		JSONObject dataJson = new JSONObject();

		while (iterator.hasNext()) {
			Map.Entry<String, String> set = iterator.next();

			try {
				// Entries that JSONObject rejects, such as a null key, are silently dropped.
				dataJson.put(set.getKey(), set.getValue());
			} catch (JSONException e) {
			}
		}

		// The whole map becomes a one-element array; for example {a=1, b=2} is stored as
		// [{"a":"1","b":"2"}].
		array.put(dataJson);

		mEditor.putString(key, array.toString()).commit();
	}

	/**
	 * 保存对象数据到SP
	 *
	 * @param key
	 * @param value
	 */
	public <T> void putObject(String key, T value) {
		Gson gson = new Gson();//create GSON instance
		String json = gson.toJson(value);

		mEditor.putString(key, json);
		// The class name is stored under key plus "_class_name", for example "user" and
		// "user_class_name", and both strings are committed together; value must not be null.
		mEditor.putString(key + "_class_name", value.getClass().getName()).commit();
	}

	public void putString(String key, String value) {
		mEditor.putString(key, value).commit();
	}

	/**
	 * 下载图片及保存
	 */
	public void sharedPrefImageUrl(final String url) {
		// The cache check runs before the thread starts, so calls made before the first store
		// finishes each start their own download.
		if (!TextUtils.isEmpty(url) && getBitmap(url) == null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = ImageLoader.loadBitmap(url);

					SharedPrefUtils.this.putBitmap(url, bitmap);
				}
			}).start();
		}
	}

	/**
	 * The body matches sharedPrefImageUrl line for line.
	 */
	public void sharedPrefImageUrlNoChangeSize(final String url) {
		if (!TextUtils.isEmpty(url) && getBitmap(url) == null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = ImageLoader.loadBitmap(url);

					SharedPrefUtils.this.putBitmap(url, bitmap);
				}
			}).start();
		}
	}
}
