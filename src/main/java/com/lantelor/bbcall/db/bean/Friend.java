package com.lantelor.bbcall.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName: Friend
 * @Description: 通讯录好友Bean，对应friends表
 */
public class Friend implements Parcelable {

	private Integer id;
	private String fid;//好友uid
	private String uid;//登录用户uid
	private String nickname;
	private Integer flag;
	private String remark;//备注
	private String birthday;
	private String faccount;//好友账号

	public Friend() {

	}

	/**
	 * Reads the fields in the same order writeToParcel writes them.
	 */
	public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
		public Friend createFromParcel(Parcel in) {
			Friend f = new Friend();
			f.setId((Integer) in.readValue(Integer.class.getClassLoader()));
			f.setFid(in.readString());
			f.setUid(in.readString());
			f.setNickname(in.readString());
			f.setFlag((Integer) in.readValue(Integer.class.getClassLoader()));
			f.setRemark(in.readString());
			f.setBirthday(in.readString());
			f.setFaccount(in.readString());
			return f;
		}

		public Friend[] newArray(int size) {
			return new Friend[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(id);
		dest.writeString(fid);
		dest.writeString(uid);
		dest.writeString(nickname);
		dest.writeValue(flag);
		dest.writeString(remark);
		dest.writeString(birthday);
		dest.writeString(faccount);
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Integer getFlag() {
		return flag;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getFaccount() {
		return faccount;
	}

	public void setFaccount(String faccount) {
		this.faccount = faccount;
	}

}
