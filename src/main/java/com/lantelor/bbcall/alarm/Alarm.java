/*
 * Carries one alarm, either a time alarm or a Wi-Fi alarm, as a Parcelable so a list of them can
 * travel in Intent extras between the alert screen, its broadcasts and the sound service.
 * writeToParcel writes the 22 fields in a fixed order, and CREATOR reads them back in that same
 * order through the setters, so a change to one sequence must be matched in the other. Integer
 * fields left null are written as 0, so after a round trip every Integer field is non-null and
 * callers can unbox them directly.
 */
package com.lantelor.bbcall.alarm;

import android.os.Parcel;
import android.os.Parcelable;

public class Alarm implements Parcelable {
	
	/**
	 * Values of timeOrWifiAlarmType; the alert screen branches on them to pick the title line, the
	 * notification text and the command sent to the main page.
	 */
	public static final int TIME_ALARM = 1;
	public static final int WIFI_ALARM = 2;

	/**
	 * The alert screen uses this as the notification id and PendingIntent request code, and
	 * together with alarmTime as the key of TAlarmC rows.
	 */
	private Integer id;
	private Integer timeOrWifiAlarmType; // 1=time闹钟 2=wifi闹钟
	private Integer alarmTime;
	private Integer state;
	private Integer fromUid;
	private Integer birthdayYype;
	private String alarmTimeFormat;
	/**
	 * Its sign picks the title prefix on the alert screen: 0 gives none, positive gives the
	 * ten_minis_later string, and negative gives the yanchinaozhong string; each delay on that
	 * screen lowers it by 600.
	 */
	private Integer beforehand;
	private String ssid;
	private String desc;
	private Integer flag;
	private String wifiAlarmedTime;
	private Integer repeat;
	/**
	 * For Wi-Fi alarms, 1 selects the R.string.in wording in the snooze notification and any other
	 * value selects R.string.out.
	 */
	private Integer way;
	private String createTime;
	private Integer mode;
	private String voice;
	private String txt;
	private String attachPic;
	private String attachVoice;
	private Integer attachVoiceTime;
	private String extend;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Precondition: id must be set, because it is unboxed straight into writeInt without the null
	 * test used for the other Integer fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		// A nullable Integer is written as its value or, when null, as 0, so each field fills
		// exactly one slot and the read order stays aligned; a null beforehand, for example,
		// arrives on the other side as 0.
		if(this.timeOrWifiAlarmType != null && !this.timeOrWifiAlarmType.equals("")) {
			dest.writeInt(this.timeOrWifiAlarmType);
		}else {
			dest.writeInt(0);
		}
		if(this.alarmTime != null && !this.alarmTime.equals("")) {
			dest.writeInt(this.alarmTime);
		}else {
			dest.writeInt(0);
		}
		if(this.state != null && !this.state.equals("")) {
			dest.writeInt(this.state);
		}else {
			dest.writeInt(0);
		}
		if(this.fromUid != null && !this.fromUid.equals("")) {
			dest.writeInt(this.fromUid);
		}else {
			dest.writeInt(0);
		}
		if(this.birthdayYype != null && !this.birthdayYype.equals("")) {
			dest.writeInt(this.birthdayYype);
		}else {
			dest.writeInt(0);
		}
		// writeString also records null, so String fields come back as null rather than as empty
		// text.
		dest.writeString(this.alarmTimeFormat);
		if(this.beforehand != null && !this.beforehand.equals("")) {
			dest.writeInt(this.beforehand);
		}else {
			dest.writeInt(0);
		}
		dest.writeString(this.ssid);
		dest.writeString(this.desc);
		if(this.flag != null && !this.flag.equals("")) {
			dest.writeInt(this.flag);
		}else {
			dest.writeInt(0);
		}
		dest.writeString(this.wifiAlarmedTime);
		if(this.repeat != null && !this.repeat.equals("")) {
			dest.writeInt(this.repeat);
		}else {
			dest.writeInt(0);
		}
		if(this.way != null && !this.way.equals("")) {
			dest.writeInt(this.way);
		}else {
			dest.writeInt(0);
		}
		dest.writeString(this.createTime);
		if(this.mode != null && !this.mode.equals("")) {
			dest.writeInt(this.mode);
		}else {
			dest.writeInt(0);
		}
		dest.writeString(this.voice);
		dest.writeString(this.txt);
		dest.writeString(this.attachPic);
		dest.writeString(this.attachVoice);
		if(this.attachVoiceTime != null && !this.attachVoiceTime.equals("")) {
			dest.writeInt(this.attachVoiceTime);
		}else {
			dest.writeInt(0);
		}
		dest.writeString(this.extend);
	}
	
	/**
	 * Rebuilds an Alarm by reading the slots in exactly the order writeToParcel wrote them; one
	 * missed or reordered read shifts every later field.
	 */
	public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel source) {
        	Alarm alarm = new Alarm();
    		alarm.setId(source.readInt());
    		alarm.setTimeOrWifiAlarmType(source.readInt());
    		alarm.setAlarmTime(source.readInt());
    		alarm.setState(source.readInt());
    		alarm.setFromUid(source.readInt());
    		alarm.setBirthdayYype(source.readInt());
    		alarm.setAlarmTimeFormat(source.readString());
    		alarm.setBeforehand(source.readInt());
    		alarm.setSsid(source.readString());
    		alarm.setDesc(source.readString());
    		alarm.setFlag(source.readInt());
    		alarm.setWifiAlarmedTime(source.readString());
    		alarm.setRepeat(source.readInt());
    		alarm.setWay(source.readInt());
    		alarm.setCreateTime(source.readString());
    		alarm.setMode(source.readInt());
    		alarm.setVoice(source.readString());
    		alarm.setTxt(source.readString());
    		alarm.setAttachPic(source.readString());
    		alarm.setAttachVoice(source.readString());
    		alarm.setAttachVoiceTime(source.readInt());
    		// extend is the last slot, and any added field needs the same position in both
    		// methods.
    		alarm.setExtend(source.readString());
    		return alarm;
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getAlarmTime() {
		return alarmTime;
	}
	public void setAlarmTime(Integer alarmTime) {
		this.alarmTime = alarmTime;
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
	public Integer getBirthdayYype() {
		return birthdayYype;
	}
	public void setBirthdayYype(Integer birthdayYype) {
		this.birthdayYype = birthdayYype;
	}
	public String getAlarmTimeFormat() {
		return alarmTimeFormat;
	}
	public void setAlarmTimeFormat(String alarmTimeFormat) {
		this.alarmTimeFormat = alarmTimeFormat;
	}
	public Integer getBeforehand() {
		return beforehand;
	}
	public void setBeforehand(Integer beforehand) {
		this.beforehand = beforehand;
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
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public Integer getTimeOrWifiAlarmType() {
		return timeOrWifiAlarmType;
	}

	public void setTimeOrWifiAlarmType(Integer timeOrWifiAlarmType) {
		this.timeOrWifiAlarmType = timeOrWifiAlarmType;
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

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}
	
}
