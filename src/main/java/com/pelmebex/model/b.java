package com.pelmebex.model;

/**
 *      下载任务：应用id、图标、名称、apk 地址
 */
public class b {

	private int appid;
	private String pic;
	private String appname;
	private String url;

	public b(int appid, String pic, String appname, String url) {
		this.appid = appid;
		this.pic = pic;
		this.appname = appname;
		this.url = url;
	}

	public int a() {
		return appid;
	}

	public String b() {
		return pic;
	}

	public String c() {
		return appname;
	}

	public String d() {
		return url;
	}
}
