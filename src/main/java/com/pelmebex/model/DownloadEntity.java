/*
 * Value holding one download job: app id, picture address, app name and file URL. All four are set
 * only by the constructor and read back through getters.
 */
package com.pelmebex.model;

/**
 *      下载任务：应用id、图标、名称、apk 地址
 */
public class DownloadEntity {

	private int appid;
	private String pic;
	private String appname;
	private String url;

	public DownloadEntity(int appid, String pic, String appname, String url) {
		this.appid = appid;
		this.pic = pic;
		this.appname = appname;
		this.url = url;
	}

	public int getAppId() {
		return appid;
	}

	public String getPic() {
		return pic;
	}

	public String getAppName() {
		return appname;
	}

	public String getUrl() {
		return url;
	}
}
