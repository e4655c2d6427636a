package com.lantelor.bbcall.db.bean;

/**
 * @ClassName: CAppInfo
 * @Description: 服务器返回的客户端版本信息Bean
 */
public class CAppInfo {

	private String versioncode;//版本号
	private String version;//版本名
	private String apksize;
	private String apkmd5;
	private String time;
	private String updateinfo;//更新说明
	private String weblist;

	public String getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(String versioncode) {
		this.versioncode = versioncode;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setApksize(String apksize) {
		this.apksize = apksize;
	}

	public String getApkmd5() {
		return apkmd5;
	}

	public void setApkmd5(String apkmd5) {
		this.apkmd5 = apkmd5;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUpdateinfo() {
		return updateinfo;
	}

	public void setUpdateinfo(String updateinfo) {
		this.updateinfo = updateinfo;
	}

	public String getWeblist() {
		return weblist;
	}

	public void setWeblist(String weblist) {
		this.weblist = weblist;
	}

}
