/*
 * Holds one alarm record, differing from TAlarmA in having a tmp field and no sid, and lets it
 * travel between components as a Parcel. writeToParcel and CREATOR.createFromParcel handle the
 * same 16 fields in the same order, which differs from the order the fields are declared in: tmp
 * follows repeat in the stream. Null Integer fields other than id are written as 0, or as 3 for
 * mode, so a round trip turns null into those numbers. String fields keep their null.
 */
package com.lantelor.bbcall.db.model.common;

import android.os.Parcel;
import android.os.Parcelable;

public class TAlarmB implements Parcelable {

    /**
     * Key-name constants, one for each field, in snake_case; none of the code in this class reads
     * them.
     */
    public static final String ID = "id";

    public static final String REPEAT_ALARM_TIME = "repeat_alarm_time"; //重复闹钟执行时间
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
    public static final String TMP = "tmp";
    public static final String TYPE = "type";
    public static final String EXTEND = "extend";

    /**
     * Integer wrappers allow unset values; writeToParcel replaces null with a default for every
     * Integer except id.
     */
    private Integer id;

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
    private Integer tmp;
    private Integer type;
    private String extend;

    /**
     * Reads in write order: id, repeatAlarmTime, repeat, tmp, mode, the four media strings,
     * attachVoiceTime, the three time strings, fromUid, type, extend.
     */
    public static final Creator<TAlarmB> CREATOR = new Creator<TAlarmB>() {
        public TAlarmB createFromParcel(Parcel source) {
            TAlarmB mTAlarmB = new TAlarmB();
            mTAlarmB.setId(source.readInt());

            mTAlarmB.setRepeatAlarmTime(source.readString());
            mTAlarmB.setRepeat(source.readInt());
            // tmp is read third, right after repeat, because writeToParcel puts it there; moving
            // it to match where it is declared would shift every later value.
            mTAlarmB.setTmp(source.readInt());

            mTAlarmB.setMode(source.readInt());
            mTAlarmB.setVoice(source.readString());
            mTAlarmB.setTxt(source.readString());
            mTAlarmB.setAttachPic(source.readString());
            mTAlarmB.setAttachVoice(source.readString());
            // readInt always gives a number, so after a round trip attachVoiceTime is never null;
            // a value written for null comes back as 0.
            mTAlarmB.setAttachVoiceTime(source.readInt());
            mTAlarmB.setCreateTime(source.readString());
            mTAlarmB.setBeginTime(source.readString());
            mTAlarmB.setStopTime(source.readString());

            mTAlarmB.setFromUid(source.readInt());
            mTAlarmB.setType(source.readInt());
            mTAlarmB.setExtend(source.readString());
            return mTAlarmB;
        }

        public TAlarmB[] newArray(int size) {
            return new TAlarmB[size];
        }
    };

    /**
     * 0 because the parcel holds only ints and strings, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is unboxed directly, so it must be non-null before parceling or a
        // NullPointerException is thrown.
        dest.writeInt(id);
        dest.writeString(repeatAlarmTime);
        if(repeat == null){
            dest.writeInt(0);
        }else{
            dest.writeInt(repeat);
        }
        // A null tmp is written as 0, so 0 on the reading side means either unset or a real 0.
        if(tmp == null){
            dest.writeInt(0);
        }else{
            dest.writeInt(tmp);
        }

        // A null mode is written as 3, the same default TAlarmA and TWifiAlarmDAO use, not 0.
        if(mode == null){
            dest.writeInt(3);
        }else{
            dest.writeInt(mode);
        }
        dest.writeString(voice);
        dest.writeString(txt);
        dest.writeString(attachPic);
        dest.writeString(attachVoice);
        // A null attachVoiceTime is written as 0.
        if(attachVoiceTime == null || attachVoiceTime.equals("")){
            dest.writeInt(0);
        }else{
            dest.writeInt(attachVoiceTime);
        }
        dest.writeString(createTime);
        dest.writeString(beginTime);
        dest.writeString(stopTime);

        // A null fromUid and a null type are both written as 0, keeping the stream the same length
        // whether or not they are set.
        if(fromUid == null){
            dest.writeInt(0);
        }else{
            dest.writeInt(fromUid);
        }

        if(type == null){
            dest.writeInt(0);
        }else{
            dest.writeInt(type);
        }

        // extend closes the stream, matching the final readString in createFromParcel.
        dest.writeString(extend);
    }


    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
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

    public Integer getTmp() {
        return tmp;
    }

    public void setTmp(Integer tmp) {
        this.tmp = tmp;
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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

}
