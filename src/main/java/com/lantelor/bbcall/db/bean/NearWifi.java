/*
 * Parcelable record of one nearby Wi-Fi network: a row id, its SSID and an integer attention flag.
 * The string constants double as column names for NearWifiDao, and the parcel layout is int,
 * string, int, which writeToParcel and CREATOR must keep in the same order.
 */
package com.lantelor.bbcall.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName: NearWifi
 * @Description: 附近的wifi信息Bean
 */
public class NearWifi implements Parcelable {

	/**
	 * Column names in the nearWifi table; NearWifiDao builds its projections, where clauses and
	 * ContentValues from them.
	 */
	public static final String ID = "id";
	public static final String SSID = "ssid";
	public static final String IS_ATTENTION = "isAttention";

	private Integer id;
    private String ssid;
    private Integer isAttention;
    
    public static final Parcelable.Creator<NearWifi> CREATOR = new Parcelable.Creator<NearWifi>() {  
        public NearWifi createFromParcel(Parcel in) {
        	NearWifi nm = new NearWifi();
        	nm.setId(in.readInt());
        	nm.setSsid(in.readString());
        	nm.setIsAttention(in.readInt());
            return nm;  
        }  
        public NearWifi[] newArray(int size) {  
            return new NearWifi[size];  
        }  
    };
    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeInt unboxes id and isAttention, so both must be set before the object is parceled.
		dest.writeInt(id);
		dest.writeString(ssid);
		dest.writeInt(isAttention);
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

	public Integer getIsAttention() {
		return isAttention;
	}

	public void setIsAttention(Integer isAttention) {
		this.isAttention = isAttention;
	}
    
}
