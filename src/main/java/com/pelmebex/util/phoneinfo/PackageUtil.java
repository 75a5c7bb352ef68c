/*
 * Reports whether a package is installed by asking PackageManager for its info; a
 * NameNotFoundException means it is not.
 */
package com.pelmebex.util.phoneinfo;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 *      应用安装信息
 */
public class PackageUtil {

	/**
	 * 应用是否已安装
	 */
	public static boolean isInstalled(Context context, String packagename) {
		try {
			context.getPackageManager().getPackageInfo(packagename, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
