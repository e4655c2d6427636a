/*
 * Holds one alarm record tied to a Wi-Fi hotspot SSID and passes it between Android components as
 * a Parcelable. The constants name the table columns, and the private fields hold one row.
 * writeToParcel writes the fields as a fixed run of ints and strings, and CREATOR.createFromParcel
 * reads them back in the same run. That wire order differs from the declaration order: fromUid,
 * declared second, travels after state. Null Integers become defaults on the way out, 3 for mode
 * and 0 for the others, so unparcelled objects never hold null numbers.
 */
package com.lantelor.bbcall.db.model.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wifi闹钟的模型类
 * 
 * @category 用来存放闹钟的数据
 *
 */
public class TWifiAlarm implements Parcelable{
	/******************** 以下的常量是数据表的字段 **********************/
	public static final String ID="id";
	/** 参数1:wifi热点的ssid**/
	public static final String SSID="ssid";
	/** 闹钟描述(可以作为备注)**/
	public static final String DESC="desc";	
	/** 文本**/
	public static final String TXT="txt";
	/** 附件图片**/
	public static final String ATTACH_PIC="attach_pic";
	/** 附件语音**/
	public static final String ATTACH_VOICE="attach_voice";
	/** 附件语音时长**/
	public static final String ATTACH_VOICE_TIME="attach_voice_time";
	/** 创建时间(那边闹钟设置时间)**/
	public static final String CREATE_TIME="create_time";
	/** 类型 1语音 0无**/
	public static final String MODE="mode";	
	/** 语音**/
	public static final String VOICE="voice";
	/**
	 * <strong>state字段:</strong><br>
	 * 
	 * 2 设置中<br>
	 * 1 设置ok<br>
	 * 0 无效<br>
	 * GONE 消失<br>
	 * 默认是无效(0)
	 */
	public static final String STATE="state";
	/** 发起闹钟用户uid **/
	public static final String FROM_UID="from_uid";
	/** 发送闹钟的用户备注名 **/
	public static final String FROM_REMARK="fromRemark";
	/** 标志(根据位计算出来)
		 * <ul>
		 * <li>0x01：是否提醒(默认要提醒)本次 </li>
		 * <li>0x02：是否一次性(默认不为一次性，一次性了标志字段去掉该字段) </li>
		 * <li>0x04：是否任务事件(任务消失判断) </li>
		 * </ul>
		 * <p>值为0表示都没有</p>
		 * */						
	public static final String FLAG="flag";
	/** 闹钟提醒重复频率(分钟)**/
	public static final String REPEAT="repeat";
	/** Wifi的方式(目前0,一般;1,距离)**/
	public static final String WAY="way";
	/** 本次闹钟的时间**/
	public static final String WIFI_ALARMED_TIME="wifi_alarmed_time";
	/** 是否密约**/
	public static final String SECRET="secret";
	/**密约标题**/
	public static final String SECRET_TITLE="secret_title";
	/** 密约详情**/
	public static final String SECRET_DETAIL="secret_detail";
	public static final String EXTEND="extend";

	/******************* 成员变量定义 *************************/
    private Integer id;
    /**
     * Declared second but parcelled after state; declaration order has no effect on the wire
     * layout.
     */
    private Integer fromUid;
    private String ssid;
    private String desc;
    private String txt;
    private String attachPic;
    private String attachVoice;
    private Integer attachVoiceTime;
    private String createTime;
    /**
     * A null mode is parcelled as 3, outside the 1 and 0 values given for MODE.
     */
    private Integer mode;
    private String voice;
    /**
     * Bit set described on FLAG, e.g. 0x05 means remind this time and task event, without the
     * one-time bit. A null flag is parcelled as 0, which that note reads as no bits set.
     */
    private Integer flag;
    private String wifiAlarmedTime;
    /**
     * Repeat interval in minutes per REPEAT; null is parcelled as 0.
     */
    private Integer repeat;
    private Integer way;
    /**
     * A null state is parcelled as 0, the invalid default from the STATE note, unlike the 3 used
     * for mode.
     */
    private Integer state;
    private Integer secret;
    private String secretTitle;
    private String secretDetail;
    private String extend;
    
    @Override
	public int describeContents() {
		 return 0;
	}
    
	/**
	 * Mirrors writeToParcel value for value. Parcel keeps no names, so moving a read or write on
	 * only one side shifts every later value into the wrong setter.
	 */
	public static final Creator<TWifiAlarm> CREATOR = new Creator<TWifiAlarm>() {
		public TWifiAlarm createFromParcel(Parcel source) {
			TWifiAlarm mTWifiAlarm = new TWifiAlarm();
			mTWifiAlarm.setId(source.readInt());
			mTWifiAlarm.setSsid(source.readString());
			mTWifiAlarm.setDesc(source.readString());
			mTWifiAlarm.setTxt(source.readString());
			mTWifiAlarm.setAttachPic(source.readString());
			mTWifiAlarm.setAttachVoice(source.readString());
			// The voice length comes back as 0 when it was null on the sending side.
			mTWifiAlarm.setAttachVoiceTime(source.readInt());
			mTWifiAlarm.setCreateTime(source.readString());
			mTWifiAlarm.setMode(source.readInt());
			mTWifiAlarm.setVoice(source.readString());
			mTWifiAlarm.setFlag(source.readInt());
			mTWifiAlarm.setWifiAlarmedTime(source.readString());
			mTWifiAlarm.setRepeat(source.readInt());
			mTWifiAlarm.setWay(source.readInt());
			mTWifiAlarm.setState(source.readInt());
			// fromUid is read after state because writeToParcel writes it there, not where the
			// field is declared.
			mTWifiAlarm.setFromUid(source.readInt());
			mTWifiAlarm.setSecret(source.readInt());
			mTWifiAlarm.setSecretTitle(source.readString());
			mTWifiAlarm.setSecretDetail(source.readString());
			mTWifiAlarm.setExtend(source.readString());
			return mTWifiAlarm;
		}

		// Lets Parcel allocate a TWifiAlarm[] of the requested size when unparcelling arrays.
		public TWifiAlarm[] newArray(int size) {
			return new TWifiAlarm[size];
		}
	};
    
    @Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The conditional avoids unboxing a null id, which would throw NullPointerException; null
		// becomes 0.
		dest.writeInt(this.id != null ? this.id : 0);
		// Strings are written directly; a null string comes back as null from readString.
		dest.writeString(this.ssid);
		dest.writeString(this.desc);
		dest.writeString(this.txt);
		dest.writeString(this.attachPic);
		dest.writeString(this.attachVoice);
		// A null voice length is sent as 0, so a receiver cannot tell a missing length from a zero
		// one.
		if(this.attachVoiceTime != null && !this.attachVoiceTime.equals(""))
			dest.writeInt(this.attachVoiceTime);
		else
			dest.writeInt(0);
		dest.writeString(this.createTime);
		
		// A null mode goes out as 3, not 0, so it stays distinct from the "none" value in the MODE
		// note.
		if(this.mode != null && !this.mode.equals(""))
			dest.writeInt(this.mode);
		else
			dest.writeInt(3);
		dest.writeString(this.voice);
		
		if(this.flag != null && !this.flag.equals(""))
			dest.writeInt(this.flag);
		else
			dest.writeInt(0);
		// wifiAlarmedTime is a string, written between the flag and repeat ints as
		// createFromParcel expects.
		dest.writeString(this.wifiAlarmedTime);
		
		if(this.repeat != null && !this.repeat.equals(""))
			dest.writeInt(this.repeat);
		else
			dest.writeInt(0);
		if(this.way != null && !this.way.equals(""))
			dest.writeInt(this.way);
		else
			dest.writeInt(0);
		// A null state is written as 0, so a restored alarm with no state reads as invalid.
		if(this.state != null && !this.state.equals(""))
			dest.writeInt(this.state);
		else
			dest.writeInt(0);
		
		// fromUid goes here, after state, to match the read position in createFromParcel; null
		// becomes 0.
		if(this.fromUid != null && !this.fromUid.equals(""))
			dest.writeInt(this.fromUid);
		else
			dest.writeInt(0);
		
		// A null secret is written as 0.
		if(this.secret != null && !this.secret.equals(""))
			dest.writeInt(this.secret);
		else
			dest.writeInt(0);
		
		// secretTitle then secretDetail, both strings, must stay after the secret int.
		dest.writeString(this.secretTitle);
		dest.writeString(this.secretDetail);
		
		// extend is the final value and pairs with the last read in createFromParcel.
		dest.writeString(this.extend);
	}
	
	/********** 以下是成员变量的readder and writer****************/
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

	public String getWifiAlarmedTime() {
		return wifiAlarmedTime;
	}

	public void setWifiAlarmedTime(String wifiAlarmedTime) {
		this.wifiAlarmedTime = wifiAlarmedTime;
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

	public Integer getFromUid() {
		return fromUid;
	}

	public void setFromUid(Integer fromUid) {
		this.fromUid = fromUid;
	}
	
	public Integer getSecret() {
		return secret;
	}
	
	public void setSecret(Integer secret) {
		this.secret = secret;
	}
	
	public String getSecretTitle() {
		return secretTitle;
	}
	
	public void setSecretTitle(String secretTitle) {
		this.secretTitle = secretTitle;
	}
	
	public String getSecretDetail() {
		return secretDetail;
	}
	
	public void setSecretDetail(String secretDetail) {
		this.secretDetail = secretDetail;
	}
	
	public String getExtend() {
		return extend;
	}
	
	public void setExtend(String extend) {
		this.extend = extend;
	}
}
