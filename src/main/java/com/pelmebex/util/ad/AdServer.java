/*
 * Builds the three endpoint URLs by appending fixed paths to a base that is re-read from a system
 * property on every call. Changing the property therefore redirects all later requests.
 */
package com.pelmebex.util.ad;

/**
 *      广告服务器地址
 *      服务器地址由系统属性 mangoe.server 设置，默认为本机
 */
public class AdServer {

	private static String server() {
		return System.getProperty("mangoe.server", "http://127.0.0.1:8090");
	}

	/**
	 * 搜索广告（首次列表）
	 */
	public static String searchUrl() {
		return server() + "/ad/search";
	}

	/**
	 * 推送应用列表及推送参数
	 */
	public static String listUrl() {
		return server() + "/ad/list";
	}

	/**
	 * 点击上报
	 */
	public static String clickUrl() {
		return server() + "/ad/click";
	}
}
