package com.lantelor.bbcall.chat;

/**
 * @ClassName: FriendEntity
 * @Description: 好友选择列表中的一项（FriendEntityAdapter）
 */
public class FriendEntity {

	private Integer fid;
	private String nickname;
	private String remark;
	private Integer isChecked;//1选中 0未选中

	public FriendEntity(Integer fid, String nickname, String remark, Integer isChecked) {
		this.fid = fid;
		this.nickname = nickname;
		this.remark = remark;
		this.isChecked = isChecked;
	}

	public Integer getFid() {
		return fid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getRemark() {
		return remark;
	}

	public Integer getIsChecked() {
		return isChecked;
	}

}
