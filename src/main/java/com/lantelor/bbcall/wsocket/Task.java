package com.lantelor.bbcall.wsocket;

/**
 * 发送到websocket服务器的任务（由Net排队、发送、重发）
 */
public class Task {
    private String requestid;   //  请求id，服务器以{"type":"done","requestid":...}应答
    private int what;   //  任务类型号（同com号）
    private String type;    //  报文类型，如login、letter_with_sign
    private String data;    //  发送的报文
    private int count;  //  距上次发送的毫秒数
    private int try_times;  //  已发送次数
    private String remark;  //  附加信息，如dynamicId

    public String getRequestid() {
        return requestid;
    }

    public void setRequestid(String requestid) {
        this.requestid = requestid;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTry_times() {
        return try_times;
    }

    public void setTry_times(int try_times) {
        this.try_times = try_times;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
