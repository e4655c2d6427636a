/*
 * Holds one alarm record and lets it travel between Android components as a Parcel. writeToParcel
 * and CREATOR.createFromParcel handle the same 16 fields in the same order. The stream carries no
 * field names, so reordering either side shifts every later value. Null Integer fields other than
 * id are written as default numbers, 0 or 3 for mode, so after a round trip they come back as
 * those numbers and never as null. String fields keep their null.
 */
package com.lantelor.bbcall.db.model.common;

import android.os.Parcel;
import android.os.Parcelable;

public class TAlarmA implements Parcelable {

    /**
     * Key-name constants, one for each field, spelled in snake_case; none of the code in this
     * class reads them.
     */
    public static final String ID = "id";

    public static final String SID = "sid";
    public static final String REPEAT_ALARM_TIME = "repeat_alarm_time";
    public static final String REPEAT = "repeat";

    public static final String MODE = "mode";
    public static final String VOICE = "voice";
    public static final String TXT = "txt";
    public static final String ATTACH_PIC = "attach_pic";
    public static final String ATTACH_VOICE = "attach_voice";
    public static final String ATTACH_VOICE_TIME = "attach_voice_time";
    public static final String CREATE_TIME = "create_time";
    public static final String BEGIN_TIME = "begin_time";
    public static final String STOP_TIME = "stop_time";

    public static final String FROM_UID = "from_uid";
    public static final String TYPE = "type";
    public static final String EXTEND = "extend";

    /**
     * Integer wrappers let a field be unset; writeToParcel replaces null with a default for every
     * Integer except id.
     */
    private Integer id;

    private Integer sid;
    private String repeatAlarmTime;//重复闹钟执行时间
    private Integer repeat;

    private Integer mode;
    private String voice;
    private String txt;
    private String attachPic;
    private String attachVoice;
    private Integer attachVoiceTime;
    private String createTime;
    private String beginTime;
    private String stopTime;

    private Integer fromUid;
    private Integer type;
    private String extend;


    /**
     * Reads in exactly the order writeToParcel writes: id, sid, repeatAlarmTime, repeat, mode, the
     * four media strings, attachVoiceTime, the three time strings, fromUid, type, extend.
     */
    public static final Creator<TAlarmA> CREATOR = new Creator<TAlarmA>() {
        public TAlarmA createFromParcel(Parcel source) {
            TAlarmA mTAlarmA = new TAlarmA();
            // readInt always yields a number, so a rebuilt object never has a null Integer field;
            // for example, a null sid comes back as 0.
            mTAlarmA.setId(source.readInt());

            mTAlarmA.setSid(source.readInt());
            mTAlarmA.setRepeatAlarmTime(source.readString());
            mTAlarmA.setRepeat(source.readInt());

            mTAlarmA.setMode(source.readInt());
            mTAlarmA.setVoice(source.readString());
            mTAlarmA.setTxt(source.readString());
            mTAlarmA.setAttachPic(source.readString());
            mTAlarmA.setAttachVoice(source.readString());
            mTAlarmA.setAttachVoiceTime(source.readInt());
            mTAlarmA.setCreateTime(source.readString());
            mTAlarmA.setBeginTime(source.readString());
            mTAlarmA.setStopTime(source.readString());

            mTAlarmA.setFromUid(source.readInt());
            mTAlarmA.setType(source.readInt());
            mTAlarmA.setExtend(source.readString());
            return mTAlarmA;
        }

        public TAlarmA[] newArray(int size) {
            return new TAlarmA[size];
        }
    };

    /**
     * 0 because only ints and strings are written, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is unboxed without a null check, so it must be set before parceling or a
        // NullPointerException is thrown.
        dest.writeInt(id);

        // A null sid is written as 0, so a reader cannot tell it apart from a real sid of 0; the
        // same holds for repeat, attachVoiceTime, fromUid and type.
        if (sid == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(sid);
        }
        dest.writeString(repeatAlarmTime);
        if (repeat == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(repeat);
        }

        // A null mode is written as 3, which matches the default TWifiAlarmDAO gives a missing
        // mode column.
        if (mode == null) {
            dest.writeInt(3);
        } else {
            dest.writeInt(mode);
        }
        dest.writeString(voice);
        dest.writeString(txt);
        dest.writeString(attachPic);
        dest.writeString(attachVoice);
        // A null attachVoiceTime is written as 0.
        if (attachVoiceTime == null || attachVoiceTime.equals("")) {
            dest.writeInt(0);
        } else {
            dest.writeInt(attachVoiceTime);
        }
        dest.writeString(createTime);
        dest.writeString(beginTime);
        dest.writeString(stopTime);

        if (fromUid == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(fromUid);
        }

        if(type == null){
            dest.writeInt(0);
        }else{
            dest.writeInt(type);
        }

        // extend is written last, and createFromParcel reads it last.
        dest.writeString(extend);
    }


    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }
    public Integer getSid() {
        return sid;
    }
    public void setSid(Integer sid) {
        this.sid = sid;
    }
    public String getRepeatAlarmTime() {
        return repeatAlarmTime;
    }

    public void setRepeatAlarmTime(String repeatAlarmTime) {
        this.repeatAlarmTime = repeatAlarmTime;
    }

    public Integer getRepeat() {
        return repeat;
    }

    public void setRepeat(Integer repeat) {
        this.repeat = repeat;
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public Integer getFromUid() {
        return fromUid;
    }

    public void setFromUid(Integer fromUid) {
        this.fromUid = fromUid;
    }

    public Integer getType() { return type; }

    public void setType(Integer type) { this.type = type; }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }
}
