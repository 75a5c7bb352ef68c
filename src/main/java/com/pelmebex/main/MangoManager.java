package com.pelmebex.main;

import android.content.Context;
import android.content.Intent;

import com.pelmebex.util.CommonUtil;

/**
 *      SDK 入口：保存 appkey 并启动轮询服务
 */
public class MangoManager {

	private static final MangoManager instance = new MangoManager();

	public static MangoManager getInit() {
		return instance;
	}

	/**
	 * @param arg2	应用传 null，这里不使用
	 * @param arg3	应用传 null，这里不使用
	 */
	public void receiveMessage(Context context, String appkey, Object arg2, Object arg3) {
		CommonUtil.setPreference(context, "mangoe", "appkey", appkey, "12345678");
		context.startService(new Intent(context, MangoService.class));
	}
}
