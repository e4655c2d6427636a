package com.lantelor.bbcall.friend;

/**
 * @ClassName: SortFriendModel
 * @Description: 选择联系人列表中的一行：好友、显示名、是否选中及拼音首字母
 */
public class SortFriendModel {

	private Integer fid;//好友uid，自己时为登录用户uid
	private String nickname;
	private String remark;//显示名：备注，无备注时为昵称或账号
	private Integer isChecked;//1选中 0未选中
	private String sortLetters;//拼音首字母A-Z，其他为#

	public Integer getFid() {
		return fid;
	}

	public void setFid(Integer fid) {
		this.fid = fid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(Integer isChecked) {
		this.isChecked = isChecked;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}
