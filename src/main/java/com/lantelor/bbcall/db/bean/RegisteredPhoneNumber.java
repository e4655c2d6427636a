package com.lantelor.bbcall.db.bean;

/**
 * @ClassName: RegisteredPhoneNumber
 * @Description: 注册过的电话号码Bean，对应registeredPhoneNumber表
 */
public class RegisteredPhoneNumber {

	private Integer uid;
	private String cellphone;
	private String nickname;
	private String icon;
	private String mark;
	private String createTime;
	private String remark;//备注名

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
