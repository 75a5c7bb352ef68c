/*
 * Static helpers shared by the SDK. They cover typed reads and writes in a named private
 * SharedPreferences file and network type detection. They also build JSON request and click
 * parameters from the package name, device model, SDK level and network type. The rest are a
 * process-wide ad list cache, random index selection and storage path building. getClickParams
 * builds on getRequestParams, which calls getNetworkType. getDirPath is the only instance method
 * and is reached through getInstance.
 */
package com.pelmebex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import com.pelmebex.model.AdEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *      通用工具：偏好设置读写、网络类型、请求参数、广告缓存、文件路径
 *      偏好设置的最后一个参数（密钥）在这里不使用，值按原样保存
 */
public class CommonUtil {

	private static final CommonUtil instance = new CommonUtil();
	/**
	 * Keyed ad lists shared by every caller in the process. Writes lock on the map itself, so
	 * concurrent putCache calls never modify the HashMap at the same time.
	 */
	private static final HashMap<String, ArrayList<AdEntity>> cache = new HashMap<String, ArrayList<AdEntity>>();	//全局缓存
	private static final Random random = new Random();

	public static CommonUtil getInstance() {
		return instance;
	}

	private static SharedPreferences prefs(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static String getPreference(Context context, String file, String key, String def, String secret) {
		return prefs(context, file).getString(key, def);
	}

	public static int getPreference(Context context, String file, String key, int def, String secret) {
		return prefs(context, file).getInt(key, def);
	}

	public static long getPreference(Context context, String file, String key, long def, String secret) {
		return prefs(context, file).getLong(key, def);
	}

	public static boolean getPreference(Context context, String file, String key, boolean def, String secret) {
		return prefs(context, file).getBoolean(key, def);
	}

	/**
	 * commit writes synchronously before returning, so a read made right after the call sees the
	 * new value.
	 */
	public static void setPreference(Context context, String file, String key, String value, String secret) {
		prefs(context, file).edit().putString(key, value).commit();
	}

	public static void setPreference(Context context, String file, String key, int value, String secret) {
		prefs(context, file).edit().putInt(key, value).commit();
	}

	public static void setPreference(Context context, String file, String key, long value, String secret) {
		prefs(context, file).edit().putLong(key, value).commit();
	}

	public static void setPreference(Context context, String file, String key, boolean value, String secret) {
		prefs(context, file).edit().putBoolean(key, value).commit();
	}

	/**
	 * 字符串是否为空
	 */
	public static boolean isEmpty(String s) {
		// Whitespace-only strings count as empty: " " returns true, just as null does.
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 网络类型：0 无网络，1 移动网络，2 wifi
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and a missing active network both lead to type 0.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected network that is not wifi, such as ethernet, is reported as 1.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
	}

	/**
	 * 请求广告时附带的应用和设备参数
	 */
	public static JSONObject getRequestParams(Context context) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("packagename", context.getPackageName());
		json.put("model", Build.MODEL);
		json.put("sdk", Build.VERSION.SDK_INT);
		json.put("nettype", getNetworkType(context));
		return json;
	}

	/**
	 * 点击上报参数：请求参数加广告id
	 */
	public static JSONObject getClickParams(Context context, String adid) {
		try {
			// put returns the same object, so adid is added to the request parameters in one
			// chain. On a JSON error an empty object is returned, without even the device
			// parameters.
			return getRequestParams(context).put("adid", adid);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/**
	 * 广告列表放入缓存
	 */
	public static void putCache(Context context, String key, ArrayList<AdEntity> list) {
		synchronized (cache) {
			cache.put(key, list);
		}
	}

	/**
	 * 随机下标 [0, size)
	 */
	public static int randomIndex(int size) {
		// size must be positive: nextInt throws IllegalArgumentException for 0, so an empty list
		// has to be caught before calling.
		return random.nextInt(size);
	}

	/**
	 * url 中的文件名
	 */
	public static String getFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * 存储卡（无存储卡时应用目录）下的目录路径，以 / 结尾，目录不存在时创建
	 */
	public String getDirPath(Context context, String dir) {
		// The result is root plus dir with nothing inserted, so dir needs its own leading and
		// trailing slashes: "/mangoe/apk/" gives "<root>/mangoe/apk/". The result of mkdirs is
		// ignored, and existing directories are left as they are.
		String root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory().getPath() : context.getFilesDir().getPath();
		new File(root + dir).mkdirs();
		return root + dir;
	}
}
