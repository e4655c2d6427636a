/*
 * Parcelable record of one Wi-Fi-bound reminder with 22 fields: text, picture and voice
 * attachments, creator, timing and repeat settings, state, sender details, secrecy flag, title and
 * detail. Instances start empty and are filled through setters, either by callers or by CREATOR
 * reading a parcel. writeToParcel and createFromParcel form one fixed layout. The read sequence
 * must match the write sequence field for field, so adding, removing or reordering a field means
 * editing both together.
 */
package com.lantelor.bbcall.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName: WifiAlarm
 * @Description: wifiAlarm
 */
public class WifiAlarm implements Parcelable {

	/**
	 * String keys for the stored fields. Several differ from the Java field names, such as
	 * attach_voice for attachVoice and "creator" held under CREATEOR, so any code that maps
	 * columns must use these constants rather than the field names.
	 */
	public static final String ID = "id";// 系统提醒唯一标识ID
	public static final String SSID = "ssid";// wifi ssid
	public static final String DESC = "desc";// 提醒描述
	public static final String MODE = "mode";// 提醒模式
	public static final String FLAG = "flag";// 标记
	public static final String ALARMED_TIME = "alarmedTime";// 提醒时间
	public static final String ATTACH_VOICE = "attach_voice";// 语音文件名
	public static final String ATTACH_VOICE_TIME = "attach_voice_time";// 语音时长
	public static final String REPEAT = "repeat";// 重复设置
	public static final String WAY = "way";// 定时方式
	public static final String CREATEOR = "creator";// 创建者
	public static final String CREATE_TIME = "createTime";// 创建时间
	public static final String STATE = "state";// 状态
	public static final String REMARK = "remark";// 备注

	// 其他相关
	public static final String TXT = "txt";
	/**
	 * Keys for fields outside the core group above; attach_pic is the key for the attachPic field.
	 */
	public static final String ATTACH_PIC = "attach_pic";
	public static final String VOICE = "voice";
	public static final String FROM_UID = "fromUid";
	public static final String FROM_REMARK = "fromRemark";
	public static final String SECRET = "secret";
	public static final String TITLE = "title";
	public static final String DETAIL = "detail";

	private Integer id;// 系统提醒唯一标识ID
	private String ssid;// wifi ssid
	private String desc;// 提醒描述
	private String txt;// 文本内容
	private String attachPic;// 图片文件名
	private String attachVoice;// 语音文件名
	private Integer attachVoiceTime;// 语音时长
	private String creator;// 创建者
	private String createTime;// 创建时间
	private Integer mode;// 提醒模式
	private String voice;// 语音名称
	private Integer flag;// 标记
	private String alarmedTime;// 提醒时间
	private Integer repeat;// 重复设置
	private Integer way;// 定时方式
	private Integer state;// 状态
	private String remark;// 备注
	private String fromUid;// 消息来源uid
	private String fromRemark;// 消息来源者备注名
	private Integer secret;// 是否保密
	private String title;// 标题
	private String detail;// 详情

	/**
	 * Rebuilds an alarm by reading values in exactly the order writeToParcel wrote them. If the
	 * two orders drift apart, readInt and readString consume the wrong slots for every later
	 * field.
	 */
	public static final Parcelable.Creator<WifiAlarm> CREATOR = new Parcelable.Creator<WifiAlarm>() {
		public WifiAlarm createFromParcel(Parcel in) {
			WifiAlarm sa = new WifiAlarm();
			sa.setId(in.readInt());
			sa.setSsid(in.readString());
			sa.setDesc(in.readString());
			sa.setTxt(in.readString());
			sa.setAttachPic(in.readString());
			sa.setAttachVoice(in.readString());
			sa.setAttachVoiceTime(in.readInt());
			sa.setCreator(in.readString());
			sa.setCreateTime(in.readString());
			sa.setMode(in.readInt());
			sa.setVoice(in.readString());
			sa.setFlag(in.readInt());
			sa.setAlarmedTime(in.readString());
			sa.setRepeat(in.readInt());
			sa.setWay(in.readInt());
			sa.setState(in.readInt());
			sa.setRemark(in.readString());
			sa.setFromUid(in.readString());
			sa.setFromRemark(in.readString());
			// secret comes back non-null here even when it was null on the writing side, because
			// that null was written as 0 and is read back as Integer 0.
			sa.setSecret(in.readInt());
			sa.setTitle(in.readString());
			sa.setDetail(in.readString());
			return sa;
		}

		public WifiAlarm[] newArray(int size) {
			return new WifiAlarm[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order: id, ssid, desc, txt, attachPic, attachVoice, attachVoiceTime, creator,
		// createTime, mode, voice, flag, alarmedTime, repeat, way, state, remark, fromUid,
		// fromRemark, secret, title, detail. This differs from the field declaration order, so
		// follow this list, not the declarations, when changing the layout. Every Integer except
		// secret is unboxed directly and must be non-null.
		dest.writeInt(id);
		dest.writeString(ssid);
		dest.writeString(desc);
		dest.writeString(txt);
		dest.writeString(attachPic);
		dest.writeString(attachVoice);
		dest.writeInt(attachVoiceTime);
		dest.writeString(creator);
		dest.writeString(createTime);
		dest.writeInt(mode);
		dest.writeString(voice);
		dest.writeInt(flag);
		dest.writeString(alarmedTime);
		dest.writeInt(repeat);
		dest.writeInt(way);
		dest.writeInt(state);
		dest.writeString(remark);
		dest.writeString(fromUid);
		dest.writeString(fromRemark);
		// secret may be unset, so null is written as 0 to keep the int slot filled. After a round
		// trip, an alarm whose secret was null reads back with secret 0, the same as an explicit
		// 0.
		if (null == secret) {
			dest.writeInt(0);
		} else {
			dest.writeInt(secret);
		}
		dest.writeString(title);
		dest.writeString(detail);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getAttachPic() {
		return attachPic;
	}

	public void setAttachPic(String attachPic) {
		this.attachPic = attachPic;
	}

	public String getAttachVoice() {
		return attachVoice;
	}

	public void setAttachVoice(String attachVoice) {
		this.attachVoice = attachVoice;
	}

	public Integer getAttachVoiceTime() {
		return attachVoiceTime;
	}

	public void setAttachVoiceTime(Integer attachVoiceTime) {
		this.attachVoiceTime = attachVoiceTime;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public Integer getMode() {
		return mode;
	}

	public void setMode(Integer mode) {
		this.mode = mode;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public Integer getFlag() {
		return flag;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public String getAlarmedTime() {
		return alarmedTime;
	}

	public void setAlarmedTime(String alarmedTime) {
		this.alarmedTime = alarmedTime;
	}

	public Integer getRepeat() {
		return repeat;
	}

	public void setRepeat(Integer repeat) {
		this.repeat = repeat;
	}

	public Integer getWay() {
		return way;
	}

	public void setWay(Integer way) {
		this.way = way;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getFromUid() {
		return fromUid;
	}

	public void setFromUid(String fromUid) {
		this.fromUid = fromUid;
	}

	public Integer getSecret() {
		return secret;
	}

	public void setSecret(Integer secret) {
		this.secret = secret;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * fromRemark's accessors come last in the class, but its parcel slot sits between fromUid and
	 * secret.
	 */
	public String getFromRemark() {
		return fromRemark;
	}

	public void setFromRemark(String fromRemark) {
		this.fromRemark = fromRemark;
	}

}
