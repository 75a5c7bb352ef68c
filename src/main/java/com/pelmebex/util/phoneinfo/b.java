package com.pelmebex.util.phoneinfo;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 *      应用安装信息
 */
public class b {

	private static final b instance = new b();

	public static b a() {
		return instance;
	}

	/**
	 * 应用是否已安装
	 */
	public static boolean a(Context context, String packagename) {
		try {
			context.getPackageManager().getPackageInfo(packagename, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
