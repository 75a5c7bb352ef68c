package com.pelmebex.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 *      推送广告：服务器返回的 "ads" 数组中的一项，作为 intent 的 "adentity" 传递
 */
public class a implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String description;
	private String url;
	private String packagename;
	private boolean first;		//是否来自首次搜索的广告列表

	public a(JSONObject json) {
		id = json.optInt("id");
		name = json.optString("name");
		description = json.optString("description");
		url = json.optString("url");
		packagename = json.optString("packagename");
	}

	public void a(boolean first) {
		this.first = first;
	}

	public boolean a() {
		return first;
	}

	/**
	 * 广告页面地址
	 */
	public String b() {
		return url;
	}

	public int c() {
		return id;
	}

	/**
	 * 应用名称，通知的标题
	 */
	public String d() {
		return name;
	}

	public String e() {
		return packagename;
	}

	/**
	 * 应用介绍，通知的内容
	 */
	public String f() {
		return description;
	}
}
