/*
 * Holds one ad parsed from a JSON object. The constructor reads every field with the opt
 * accessors; only fromSearch is set later, through setFromSearch, because it is not in the JSON.
 * Being Serializable lets the whole object travel as an intent extra.
 */
package com.pelmebex.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 *      推送广告：服务器返回的 "ads" 数组中的一项，作为 intent 的 "adentity" 传递
 */
public class AdEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String description;
	private String url;
	private String packagename;
	private boolean fromSearch;		//是否来自首次搜索的广告列表

	public AdEntity(JSONObject json) {
		// A missing key gives 0, or an empty string for the text fields, instead of throwing.
		id = json.optInt("id");
		name = json.optString("name");
		description = json.optString("description");
		url = json.optString("url");
		packagename = json.optString("packagename");
	}

	public void setFromSearch(boolean fromSearch) {
		this.fromSearch = fromSearch;
	}

	public boolean isFromSearch() {
		return fromSearch;
	}

	/**
	 * 广告页面地址
	 */
	public String getUrl() {
		return url;
	}

	public int getId() {
		return id;
	}

	/**
	 * 应用名称，通知的标题
	 */
	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packagename;
	}

	/**
	 * 应用介绍，通知的内容
	 */
	public String getDescription() {
		return description;
	}
}
