/*
 * Drives a hold-to-talk voice input on the chat screen and turns a spoken Chinese phrase into
 * alarm fields on the activity. The touch callbacks start and stop a VoiceToTxt listener and show
 * a hint window, animated by a Timer feeding voiceHandler, and they mark the input cancelled when
 * the finger slides up far enough. mHandler is handed to VoiceToTxt and either forwards its text
 * or clears the input box. For alarm type 1, ruleCheck tries holiday keywords first; otherwise
 * ymdRuleCheck, timeRuleCheck and otherRuleCheck run in that order. Each strips the words it
 * matched and fills the shared ruleYmd, ruleTime and rule_opType, which handleDateTime uses to
 * push a past result forward before setDate and setTxt write to the activity.
 */
package com.lantelor.bbcall.chat;

import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import com.lantelor.bbcall.R;
import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.chat.activity.ChatMainActivity;
import com.lantelor.bbcall.util.CheckNetStateUtil;
import com.lantelor.bbcall.util.DateUtil;
import com.lantelor.bbcall.util.VoiceToTxt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VoiceRegularToText {
    private ChatMainActivity mContext;
    private Timer timer = null;
    /**
     * Counts timer ticks since the hint window opened; voiceHandler takes it modulo the frame
     * count to pick an image.
     */
    private int voiceIndex = 0;// 语音hint index
    private float sourceY = 0;// 开始滑动的Y
    /**
     * Set by actionMove once the finger slides past the cancel line and reset on each actionDown;
     * actionResult and mHandler check it to drop the result.
     */
    private boolean isCancelInoutVoice = false;// 是否取消语音输入
    /**
     * Makes the attribution tip in actionDown appear only on the first online press for the life
     * of this object.
     */
    private boolean isAddVoiceLog = false;// 是否已提示语音技术来源
    /**
     * Animation frames cycled by voiceHandler every 300 ms while listening.
     */
    private Integer[] voice_hint_res = new Integer[]{
            R.drawable.yuyin11,
            R.drawable.yuyin22,
            R.drawable.yuyin33,
            R.drawable.yuyin44,
            R.drawable.yuyin55,
            R.drawable.yuyin66};

    /**
     * Shared results of the rule pipeline: ruleYmd holds a zero-padded yyyy-MM-dd and ruleTime
     * holds HH:mm. Both are reset by their own check method and may be rewritten by otherRuleCheck
     * and handleDateTime.
     */
    private String ruleYmd = "";
    private String ruleTime = "";
    private final String defaultTime = "09:00";

    private final int RULE_DONOTHING = 0; // 不做处理
    private final int RULE_ADDYEAR = 1; // 添加当前年到ruleYmd
    private final int RULE_ADDMONTH = 2; // 添加当前年月到ruleYmd
    private final int RULE_ADDDAY = 3; // 添加当前天到ruleYmd
    private final int RULE_ADDHOUR = 4; // 时间添加12小时
    private final int RULE_ADDMIN = 5; // 时间添加11分钟

    class Rule {
    }

    /**
     * Tells handleDateTime how to roll a date/time that is already in the past. It is set by
     * ymdRuleCheck, may be overwritten by timeRuleCheck and otherRuleCheck, and is last read in
     * handleDateTime.
     */
    private int rule_opType = RULE_DONOTHING;

    public VoiceToTxt vtt;

    public VoiceRegularToText(ChatMainActivity context) {
        this.mContext = context;
        // mHandler is passed in here, so the messages it handles come through this VoiceToTxt
        // instance.
        vtt = new VoiceToTxt(this.mContext, mHandler);

    }

    /**
     * Called on finger down with the starting Y. The hint window and its timer start even when
     * offline, so actionUp still has a window and a timer to tear down.
     */
    public void actionDown(float sourceY) {
        if (vtt != null) {
            int netState = CheckNetStateUtil.getNetState(mContext);
            isCancelInoutVoice = false;
            this.sourceY = sourceY;
            showVoiceHintWindow();
            // A net state of 0 only shows a toast and listening never starts for this press.
            if (netState == 0) {
                Toast.makeText(mContext, "亲，蜗牛看到您断网了喔！", Toast.LENGTH_SHORT).show();
            } else {
                if (!isAddVoiceLog) {
                    isAddVoiceLog = true;
                    mContext.tipVoiceErrorTxt("语音技术由科大讯飞提供");
                }
                vtt.startListen();
            }
        }
    }

    /**
     * The timer is stopped first so no queued frame change runs after the window is hidden.
     */
    public void actionUp() {
        stopTimer();
        hideVoiceHintWindow();
        vtt.stopListen();
    }

    /**
     * Only acts when the press was not cancelled and the text box ended up non-empty. It then
     * switches the layout, completes the add-alarm guide step and closes the novice guide dialog
     * if one is open.
     */
    public void actionResult() {
        if (!isCancelInoutVoice) {
            if (!mContext.et_txt.getText().toString().trim().equals("")) {
                mContext.mChatMainTool.changeLayout();
                mContext.guideConfrimAddAlarmComplete();
                // -----------------------小白引导----------------
                if (mContext.mNoviceGuideDlg != null && mContext.mNoviceGuideDlg.dialog != null) {
                    mContext.mNoviceGuideDlg.dialog.dismiss();
                }
            }
        }
    }

    /**
     * Enters the cancel state when the stored start Y plus the given value drops below zero. The
     * timer is stopped first; otherwise the next tick would replace the cancel image with a
     * listening frame.
     */
    public void actionMove(float mSourceY) {
        float toY = mSourceY;
        if (sourceY + toY < 0) {
            stopTimer();
            cancelVoiceHintWindow();
            isCancelInoutVoice = true;
        }
    }


    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // For arg1 == -9999, msg.obj is passed on to MainActivity.createJson with code "6001",
            // but only if the input was not cancelled and MainActivity.webView exists; a cancelled
            // input just clears the box. Any other arg1 clears the box and shows a tip that
            // includes msg.obj.
            if (msg.arg1 == -9999) {
                if (!isCancelInoutVoice) {
                    if (MainActivity.webView != null) {
                        MainActivity.createJson("6001", (String) msg.obj);
                    }
                } else {
                    setTxt("");
                }
            } else {
                setTxt("");
                mContext.tipVoiceErrorTxt("主人，您这是在跟我开玩笑吗？" + (String) msg.obj + "！");
            }
        }
    };

    /**
     * 显示语音输入状态 语音hint
     */
    private void showVoiceHintWindow() {
        // The frame counter restarts at zero so each press begins on the first image.
        voiceIndex = 0;
        timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                // This runs on the Timer's own thread, so it only posts to voiceHandler, which
                // updates the views on the thread that created the handler. voiceIndex is
                // incremented after posting.
                voiceHandler.sendEmptyMessage(0);
                voiceIndex++;
            }
        };
        // Runs at once and then every 300 ms until stopTimer cancels it.
        timer.schedule(task, 0, 300);

        mContext.btn_voice.setText("松开 结束");
        mContext.ll_voice_hint_window.setVisibility(View.VISIBLE);
        mContext.iv_voice_hint_window_iv.setBackgroundResource(R.drawable.yuyin11);
        mContext.tv_voice_hint_window_tv.setText("手指上滑，取消发送");
    }

    /**
     * 隐藏语音输入状态 语音hint
     */
    public void hideVoiceHintWindow() {
        mContext.btn_voice.setText("按住 说话");
        mContext.ll_voice_hint_window.setVisibility(View.GONE);
    }

    /**
     * Cancels the timer and clears the reference, so a second call does nothing.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * voice hint handler
     */
    private Handler voiceHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Wraps the tick count around the six frames; e.g. voiceIndex 7 gives 7 % 6 =
                    // 1, the second image.
                    int index = voiceIndex % voice_hint_res.length;
                    mContext.iv_voice_hint_window_iv.setBackgroundResource(voice_hint_res[index]);
                    // The hint text is rewritten on every tick, which brings back the slide-up
                    // hint after the window reopens.
                    mContext.tv_voice_hint_window_tv.setText("手指上滑，取消发送");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 取消发送状态
     */
    private void cancelVoiceHintWindow() {
        mContext.iv_voice_hint_window_iv.setBackgroundResource(R.drawable.voice_hint_cancel);
        mContext.tv_voice_hint_window_tv.setText("松开手指，取消发送");
        mContext.btn_voice.setText("松开手指，取消发送");
    }

    /***
     * 规则验证
     */
    private void ruleCheck(String checkStr) {


        // Only alarm type 1 is parsed; any other type puts the raw text into the box unchanged.
        if (1 != mContext.type) {
            setTxt(checkStr);
        } else {

            // 第一条规则验证，只检查快捷日期单词

            if (!jiaRuleCheck(checkStr)) {
                // 第二条规则验证，优先以年月日解析时间
                String resultStr = ymdRuleCheck(checkStr);
                // 第三条规则验证，以时间中包含，XX点XX之类的时间
                resultStr = timeRuleCheck(resultStr);
                // 第四条规则验证，其余描述解析
                resultStr = otherRuleCheck(resultStr);
                // ruleYmd and ruleTime are read only after otherRuleCheck, because handleDateTime
                // inside it may have moved them forward.
                String dateStr = ruleYmd + " " + ruleTime;

                setDate(dateStr);
                setTxt(resultStr);
            }
        }
    }

    /***
     * 节假日、节日规则
     */
    private boolean jiaRuleCheck(String checkStr) {
        // The same Calendar supplies both the year for the holiday date and the "now" string, so
        // the two comparison strings share one instant.
        Calendar c = Calendar.getInstance();
        String nowDate = DateFormat.format("yyyy-MM-dd HH:mm", c.getTime()).toString();
        String jiaStr[] = new String[]{"新年", "妇女节", "三八节", "植树节", "劳动节", "青年节", "护士节", "儿童节", "建军节",
                "教师节", "国庆节",
                "记者节", "情人节", "光棍节", "清明节", "圣诞节", "平安夜", "愚人节"};

        String jiaDateStr = "";
        // Keywords are tried in array order and the first one contained in the text wins; the
        // index chooses the month-day below.
        for (int i = 0; i < jiaStr.length; i++) {
            if (checkStr.contains(jiaStr[i])) {
                // The year comes from the current time, and every holiday date is built as a
                // fixed-width "yyyy-MM-dd HH:mm" string.
                String year = DateFormat.format("yyyy", c.getTime()).toString();

                if (i == 0) { // 新年
                    jiaDateStr = year + "-01-01 09:00";
                } else if (i == 1) { // 妇女节
                    jiaDateStr = year + "-03-08 09:00";
                } else if (i == 2) { // 三八节
                    jiaDateStr = year + "-03-08 09:00";
                } else if (i == 3) { // 植树节
                    jiaDateStr = year + "-03-12 09:00";
                } else if (i == 4) { // 劳动节
                    jiaDateStr = year + "-05-01 09:00";
                } else if (i == 5) { // 青年节
                    jiaDateStr = year + "-05-04 09:00";
                } else if (i == 6) { // 护士节
                    jiaDateStr = year + "-05-12 09:00";
                } else if (i == 7) { // 儿童节
                    jiaDateStr = year + "-06-01 09:00";
                } else if (i == 8) { // 建军节
                    jiaDateStr = year + "-08-01 09:00";
                } else if (i == 9) { // 教师节
                    jiaDateStr = year + "-09-10 09:00";
                } else if (i == 10) { // 国庆节
                    jiaDateStr = year + "-10-01 09:00";
                } else if (i == 11) { // 记者节
                    jiaDateStr = year + "-11-08 09:00";
                } else if (i == 12) { // 情人节
                    jiaDateStr = year + "-02-14 09:00";
                } else if (i == 13) { //  光棍节
                    jiaDateStr = year + "-11-11 09:00";
                } else if (i == 14) { // 清明节
                    jiaDateStr = year + "-04-04 09:00";
                }else if(i==15){
                    jiaDateStr = year + "-12-25 09:00";
                }else if(i==16){
                    jiaDateStr = year + "-12-24 17:00";
                }else if(i==17){
                    jiaDateStr = year + "-04-01 09:00";
                }


                // Both strings have the same fixed-width layout, so comparing them as strings
                // orders them by time. A holiday already past this year becomes next year by
                // replacing the year text with year + 1.
                if (jiaDateStr.compareTo(nowDate) < 0) { // 小于当前时间，则应该提升到下一年
                    int y = Integer.parseInt(year) + 1;
                    jiaDateStr = jiaDateStr.replace(year, "" + y);
                }

                // The keyword is removed from the text, and the date and text are written straight
                // away. Returning true makes ruleCheck skip the other rules.
                checkStr = checkStr.replace(jiaStr[i], "");
                setDate(jiaDateStr);
                setTxt(checkStr);

                return true;
            }
        }

        return false;
    }


    /***
     * 最优规则
     */
    private String ymdRuleCheck(String checkStr) {

        // Reset on every call so a phrase with no date leaves ruleYmd empty, which the later rules
        // treat as "no date given".
        ruleYmd = "";
        rule_opType = RULE_DONOTHING;

        String[] rule = new String[9];
        // Patterns are tried from most to least specific and the first that matches wins. That
        // order keeps "3月5号" from being read as just "5号" by rule[3], and keeps rule[4] weekday
        // phrases ahead of the bare "下周" in rule[5].
        rule[0] = "(20[1-9][0-9]年)([0-9]|[1][0-2])月([0-9]|[1-2][0-9]|[3][0-1])(号|日)";
        rule[1] = "([0-9]|[1][0-2])月([0-9]|[1-2][0-9]|[3][0-1])(号|日)";
        rule[2] = "下个月([0-9]|[1-2][0-9]|[3][0-1])(号|日)";
        rule[3] = "([0-9]|[1-2][0-9]|[3][0-1])(号|日)";


        rule[4] = "(下|下个){0,1}(星期|周)(一|二|三|四|五|六|日|天|末)";
        rule[5] = "(下周|下星期)";

        rule[6] = "(明天|后天|大后天)";
        rule[7] = "\\d{1,2}天后";

        rule[8] = "(一|两)天后";


        Calendar c = Calendar.getInstance();
        String nowDate = DateFormat.format("yyyy-MM-dd", c.getTime()).toString();
        int nowYear = c.get(Calendar.YEAR);
        int nowMonth = c.get(Calendar.MONTH) + 1;
        int nowDay = c.get(Calendar.DATE);

        String res = "";
        int ruleType = -1;
        boolean hasRule = false;
        for (int i = 0; i < rule.length; i++) {
            Pattern pattern = Pattern.compile(rule[i]);
            Matcher matcher = pattern.matcher(checkStr);
            if (matcher.find()) {
                res = matcher.group(0);
                // Only the first match is used, and every occurrence of its text is removed so the
                // time rule never sees it.
                checkStr = checkStr.replace(res, "");
                ruleType = i;
                hasRule = true;
                break;
            }
        }

        if (hasRule) {
            // 规则匹配，正则替换
            String dateStr = "";

            // Turns the match into dash form, e.g. "3月5号" becomes "3-5"; single digits are
            // zero-padded further down.
            String tempRes = res.replace("年", "-").replace("月", "-").replace("日", "").replace("号", "");

            if (ruleType == 0) {
                // 2016年10月12日 这种保留原来的真实时间即可
                rule_opType = RULE_DONOTHING;

                dateStr = tempRes;

            } else if (ruleType == 1) {
                //例如，"3-23日"，只有月，因为不知道具体年，所以默认取当前年，而月比较小的，则为下一年
                rule_opType = RULE_ADDYEAR;

                dateStr = nowYear + "-" + tempRes;

            } else if (ruleType == 2) { //下个月XX
                rule_opType = RULE_DONOTHING;

                // tempRes is rebuilt here because the generic replacement would leave "下个月" in
                // front of the day; the month comes from the calendar moved one month ahead, so
                // the year rolls over when needed.
                tempRes = res.replace("下个月", "").replace("日", "").replace("号", "");
                c.add(Calendar.MONTH, 1);
                dateStr = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + tempRes;
            } else if (ruleType == 3) { //***日

                //例如，"15号"，因为不知道具体是哪个月，所以默认取当前月，若日期比较小，则为下一个月
                rule_opType = RULE_ADDMONTH;

                dateStr = nowYear + "-" + nowMonth + "-" + tempRes;
            } else if (ruleType == 4) { //XX星期X
                rule_opType = RULE_DONOTHING;

                // The day offset counts from Monday (0) to Sunday (6); "日", "天" and "末" all map to
                // 6.
                int day = 0;
                if (res.contains("一")) {
                    day = 0;
                } else if (res.contains("二")) {
                    day = 1;
                } else if (res.contains("三")) {
                    day = 2;
                } else if (res.contains("四")) {
                    day = 3;
                } else if (res.contains("五")) {
                    day = 4;
                } else if (res.contains("六")) {
                    day = 5;
                } else if (res.contains("日") || res.contains("天") || res.contains("末")) {
                    day = 6;
                }

                // 以本周一为基准计算目标日期
                String monday = dateOfMonday();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date;
                try {
                    date = sdf.parse(monday);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return checkStr;
                }

                c.setTime(date);

                c.add(Calendar.DATE, day);
                // "下" means the following week, so 7 more days are added to this week's day.
                if (res.contains("下")) {
                    c.add(Calendar.DATE, 7);
                }

                dateStr = DateFormat.format("yyyy-MM-dd", c.getTime()).toString();
                // A weekday earlier than today in this week becomes the same weekday next week.
                // For example, "周二" said on a Thursday gives this Tuesday, which is in the past,
                // so 7 days are added.
                if (dateStr.compareTo(nowDate) < 0) {
                    c.add(Calendar.DATE, 7);

                    dateStr = DateFormat.format("yyyy-MM-dd", c.getTime()).toString();
                }

            } else if (ruleType == 5) { // 下一个星期
                rule_opType = RULE_DONOTHING;
                c.add(Calendar.DATE, 7);
                dateStr = DateFormat.format("yyyy-MM-dd", c.getTime()).toString();
            } else if (ruleType == 6) { // 明天、后天、大后天
                rule_opType = RULE_DONOTHING;

                // "大后天" is checked before "后天" because it contains it; otherwise it would add 2
                // days instead of 3.
                if (res.contains("明天")) {
                    c.add(Calendar.DATE, 1);
                } else if (res.contains("大后天")) {
                    c.add(Calendar.DATE, 3);
                } else if (res.contains("后天")) {
                    c.add(Calendar.DATE, 2);
                }
                dateStr = DateFormat.format("yyyy-MM-dd", c.getTime()).toString();
            } else if (ruleType == 7) { // 7天后、10天后
                rule_opType = RULE_DONOTHING;
                // The regex allows only one or two digits, so this parse gives a count from 0 to
                // 99 days.
                int day = Integer.parseInt(res.replace("天后", ""));
                c.add(Calendar.DATE, day);
                dateStr = DateFormat.format("yyyy-MM-dd", c.getTime()).toString();
            } else if (ruleType == 8) {// 两天后、一天后
                rule_opType = RULE_DONOTHING;
                int day;
                if(res.contains("一")){
                    day=1;
                }else{
                    day=2;
                }
                c.add(Calendar.DATE, day);
                dateStr = DateFormat.format("yyyy-MM-dd", c.getTime()).toString();
            }

            // Date strings made by DateFormat are already padded; only the month-day and "下个月"
            // paths can have single digits, e.g. "3-5" with a year becomes "…-03-05".
            String[] ymd = dateStr.split("-");
            String yy = "";

            String mm = "";
            String dd = "";
            if (ymd.length >= 2) {
                yy = ymd[0];


                mm = ymd[1];

                dd = ymd[2];

                if (mm.length() == 1)
                    mm = "0" + mm;

                if (dd.length() == 1)
                    dd = "0" + dd;
            }
            ruleYmd = yy + "-" + mm + "-" + dd;

        }

        return checkStr;

    }

    private String timeRuleCheck(String checkStr) {
        // Cleared each call so otherRuleCheck can tell that no time was spoken.
        ruleTime = "";
        Calendar c = Calendar.getInstance();

        String[] rule = new String[7];
        // Clock forms come first, in order "8点30分" / "8:30", "8点半", then "8点" or "8点钟". The
        // relative forms follow: N minutes later, one or two minutes later, "一会儿", and "几分钟后".
        rule[0] = "([0-9]|[1][0-9]|[2][0-3])(点|:)([0][1-9]|[1-5][0-9])(分|)";
        rule[1] = "([0-9]|[1][0-9]|[2][0-3])点半";
        rule[2] = "([0-9]|[1][0-9]|[2][0-3])点(钟|)";

        rule[3] = "\\d{1,2}分钟后";
        rule[4] = "(一|两)分钟后";
        rule[5] = "一会(儿|)";
        rule[6] = "几分钟后";

        String res = "";
        int ruleType = -1;
        boolean hasRule = false;
        for (int i = 0; i < rule.length; i++) {
            Pattern pattern = Pattern.compile(rule[i]);
            Matcher matcher = pattern.matcher(checkStr);
            if (matcher.find()) {
                res = matcher.group(0);
                checkStr = checkStr.replace(res, "");
                ruleType = i;
                hasRule = true;
                break;
            }
        }

        if (hasRule) {
            String timeStr = res;
            // For clock times, a day is added later only when no date was found and the time has
            // already passed today.
            if (ruleType < 3) {
                if (ruleYmd == "")
                    rule_opType = RULE_ADDDAY;

                // Traces: "8点30分" → "8点30" → "8:30" → "08:30"; "8点半" → "8:30" → "08:30"; "8点钟" →
                // "8:00" → "08:00". Padding keeps the HH:mm width that the string comparisons rely
                // on.
                if (timeStr.endsWith("分")) {
                    timeStr = timeStr.replace("分", "");
                } else if (timeStr.endsWith("点半")) {
                    timeStr = timeStr.replace("点半", ":30");
                } else if (timeStr.endsWith("点")) {
                    timeStr = timeStr.replace("点", ":00");
                } else if (timeStr.endsWith("点钟")) {
                    timeStr = timeStr.replace("点钟", ":00");
                } else if (timeStr.endsWith(":")) {
                    timeStr = timeStr.replace(":", ":00");
                }
                timeStr = timeStr.replace("点", ":");
                if (timeStr.length() <= 4)
                    timeStr = "0" + timeStr;

                int hour = Integer.parseInt(timeStr.split(":")[0]);
                // The match was already removed from checkStr, so this checks the rest of the
                // phrase. An afternoon or evening word with an hour below 12 adds 12, e.g. "下午3点"
                // gives "15:00".
                if ((checkStr.contains("下午") || checkStr.contains("晚上") || checkStr.contains("今晚"))
                        && hour < 12) {
                    hour += 12;
                    timeStr = hour + ":" + timeStr.split(":")[1];
                }
            } else if (ruleType == 3) {
                rule_opType = RULE_DONOTHING;
                // Relative minutes are added to the current time and produce an exact HH:mm, so no
                // roll-forward is needed.
                c.add(Calendar.MINUTE, Integer.parseInt(res.replace("分钟后", "")));
                timeStr = DateFormat.format("HH:mm", c.getTime()).toString();
            } else if (ruleType == 4) {
                rule_opType = RULE_DONOTHING;
                int t;
                if (res.contains("一")) {
                    t = 1;
                } else {
                    t = 2;
                }
                c.add(Calendar.MINUTE, t);
                timeStr = DateFormat.format("HH:mm", c.getTime()).toString();
            } else if (ruleType == 5 || ruleType == 6) {
                rule_opType = RULE_DONOTHING;
                c.add(Calendar.MINUTE, 3);
                timeStr = DateFormat.format("HH:mm", c.getTime()).toString();
            }

            ruleTime = timeStr;
        }

        return checkStr;
    }

    private String otherRuleCheck(String checkStr) {
        String nowDate = DateFormat.format("yyyy-MM-dd", Calendar.getInstance().getTime()).toString();
        // "每天" sets repeat 1 and "每月"/"每个月" set repeat 2; both cancel any roll-forward. Anything
        // else sets repeat 0, so each parse overwrites the repeat setting.
        if (checkStr.contains("每天")) {
            rule_opType = RULE_DONOTHING;
            setRepeat(1, "");
        } else if (checkStr.contains("每月") || checkStr.contains("每个月")) {
            rule_opType = RULE_DONOTHING;
            setRepeat(2, "");
        } else {
            setRepeat(0, "");
        }

        String s = checkStr.replace("每天", "").replace("每月", "").replace("每个月", "");
        // With no clock time, a period word picks a fixed hour, or 09:00 if none is given. When
        // there is no date either, RULE_ADDMIN is set, so handleDateTime replaces a time that has
        // passed with now + 11 minutes. For example, "晚上" said after 20:00 gives now + 11 minutes,
        // while said before 20:00 it stays at 20:00 today.
        if (ruleTime.equals("")) {
            if (ruleYmd.equals(""))
                rule_opType = RULE_ADDMIN;
            if (s.contains("上午") || s.contains("早上"))
                ruleTime = "09:00";
            else if (s.contains("中午"))
                ruleTime = "12:00";
            else if (s.contains("下午"))
                ruleTime = "14:00";
            else if (s.contains("傍晚"))
                ruleTime = "18:00";
            else if (s.contains("晚上") || s.contains("今晚"))
                ruleTime = "20:00";
            else if (s.contains("凌晨") || s.contains("夜里") || s.contains("半夜"))
                ruleTime = "03:00";
            else
                ruleTime = "09:00";
        }
        // A phrase with no date uses today; this must happen before handleDateTime compares
        // against now.
        if (ruleYmd == "")
            ruleYmd = nowDate;


        handleDateTime(ruleYmd,ruleTime);
        // Period words are removed only after they have been used to pick the hour, leaving the
        // reminder text.
        String[] replaceStr = new String[]{"上午", "早上", "中午", "下午", "傍晚", "晚上", "今晚", "凌晨", "夜里", "半夜"};
        for (int i = 0; i < replaceStr.length; i++) {
            s = s.replace(replaceStr[i], "");
        }
        return s;

    }


    /**
     * 获得本周一的日期
     */
    private String dateOfMonday() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cl = Calendar.getInstance();
        // 获得今天是一周的第几天，星期一为1，星期日为7
        int day_of_week = cl.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_of_week == 0)
            day_of_week = 7;
        cl.add(Calendar.WEEK_OF_YEAR, 0);
        // 根据日历的规则，给当前日期减去星期几与一个星期第一天的差值
        cl.add(Calendar.DATE, -day_of_week + 1);
        String res = sdf.format(cl.getTime());
        return res;
    }

    /**
     * 获得制定格式的日期
     */
    private Calendar getFormatYmd(String dateStr) {
        Calendar c = Calendar.getInstance();

        // Expects "yyyy-MM-dd" and converts the month to Calendar's zero-based value. Input that
        // is not numeric or has too few parts falls back to a fixed date built into the code.
        String[] ymd = dateStr.split("-");


        int[] res = new int[]{0, 0, 0};

        if (ymd.length >= 2) {
            try {
                res[0] = Integer.parseInt(ymd[0]);
                res[1] = Integer.parseInt(ymd[1]) - 1;
                res[2] = Integer.parseInt(ymd[2]);
            } catch (NumberFormatException e) {
                res[0] = 2015;
                res[1] = 8;
                res[2] = 1;
            }

        } else {
            res[0] = 2015;
            res[1] = 8;
            res[2] = 1;
        }

        // Only the date fields are set; the hour and minutes stay at the current time, which is
        // fine because callers read back only yyyy-MM-dd.
        c.set(res[0], res[1], res[2]);

        return c;
    }


    private void handleDateTime(String date, String time) {
        // Only acts when a rule asked for roll-forward and the fixed-width "yyyy-MM-dd HH:mm"
        // string sorts before now; future results are left as they are.
        if (rule_opType != RULE_DONOTHING) {
            String dateTime = date + " " + time;
            Calendar c = Calendar.getInstance();
            String nowDateTime = DateFormat.format("yyyy-MM-dd HH:mm", c.getTime()).toString();
            boolean isPass = false;
            if (dateTime.compareTo(nowDateTime) < 0) {
                isPass = true;
            }
            if (isPass) {

                Calendar cc = getFormatYmd(date);
                switch (rule_opType) {
                    // Each case shifts the parsed date by one unit: year for a month-day, month
                    // for a bare day, day for a time-only phrase.
                    case RULE_ADDYEAR:
                        cc.add(Calendar.YEAR, 1);
                        break;
                    case RULE_ADDMONTH:
                        cc.add(Calendar.MONTH, 1);
                        break;
                    case RULE_ADDDAY:
                        cc.add(Calendar.DAY_OF_MONTH, 1);
                        break;
                    case RULE_ADDHOUR:
                        // 时间加12小时，超过23点则顺延一天
                        try {
                            // Adds 12 hours; if the hour would pass 23 the date moves one day
                            // instead. A further day is added if the result is still before now.
                            int hour = Integer.parseInt(time.split(":")[0]) + 12;
                            if (hour > 23) {
                                hour = hour - 12;
                                cc.add(Calendar.DAY_OF_MONTH, 1);
                            } else
                                time = hour + ":" + time.split(":")[1];
                        } catch (NumberFormatException e) {
                        }
                        if ((date + " " + time).compareTo(nowDateTime) < 0)
                            cc.add(Calendar.DAY_OF_MONTH, 1);
                        break;

                    case RULE_ADDMIN:

                        // Uses the current-time Calendar, not the parsed date, and returns early
                        // so the lines below do not overwrite it.
                        c.add(Calendar.MINUTE, 11);// 当前时间+11

                        ruleYmd = DateFormat.format("yyyy-MM-dd", c.getTime()).toString();
                        ruleTime = DateFormat.format("HH:mm", c.getTime()).toString();
                        return;

                }
                // Writes the shifted date back; ruleTime takes the local time, which only the hour
                // case changes.
                ruleYmd = DateFormat.format("yyyy-MM-dd", cc.getTime()).toString();
                ruleTime = time;
            }
        }

    }


    public void setTxt(String txt) {
        mContext.et_txt.setText(txt);
    }

    public void setDate(String date) {
        // A string that still holds pattern letters is replaced with a time from DateUtil.addTime
        // based on the current moment. The stored time then refreshes the alarm display using the
        // alarm's current repeat and week settings.
        if (date.contains("HH") || date.contains("mm") || date.contains("yy") || date.contains("MM") || date.contains("dd")) {
            date = DateUtil.addTime(new Date(), 1, "yyyy-MM-dd HH:mm");
        }
        mContext.default_alarm_time = date;
        mContext.setAlarmListviewUtil.setAlarmTimeOrWifi(mContext, mContext.mChatMainTool.getAlarmTimeDes(mContext.alarmB.getRepeat(), mContext.nWeek, mContext.default_alarm_time));
    }

    public void setRepeat(int repeat, String nWeek) {
        // Type 1 updates the alarm's repeat and week fields and refreshes both the repeat label
        // and the time description. Type 2 updates only the wifi alarm's repeat and label.
        if (1 == mContext.type) {
            mContext.alarmB.setRepeat(repeat);
            mContext.nWeek = nWeek;
            mContext.setAlarmListviewUtil.setRepeatStr(mContext, getWeekStr(repeat, nWeek));
            mContext.setAlarmListviewUtil.setAlarmTimeOrWifi(mContext, mContext.mChatMainTool.getAlarmTimeDes(repeat, nWeek, mContext.default_alarm_time));
        } else if (2 == mContext.type) {
            mContext.wifiAlarm.setRepeat(repeat);
            mContext.setAlarmListviewUtil.setRepeatStr(mContext, getWeekStr(repeat, nWeek));
        }
    }

    private String getWeekStr(int repeat, String nWeek) {
        String repeatStr = "";
        // Repeat values 0 to 3 map to repeatNames entries 0, 1, 4 and 5. Value 4 builds a list
        // from nWeek, where each digit 0 to 6 present adds weekNames at that index, in ascending
        // order and joined with "、". For example, "135" gives entries 1, 3 and 5.
        if (repeat == 0) {
            repeatStr = mContext.repeatNames[0];
        } else if (1 == repeat) {
            repeatStr = mContext.repeatNames[1];
        } else if (2 == repeat) {
            repeatStr = mContext.repeatNames[4];
        } else if (3 == repeat) {
            repeatStr = mContext.repeatNames[5];
        } else if (4 == repeat) {
            if (nWeek.contains("0")) {
                repeatStr = mContext.weekNames[0];
            }
            if (nWeek.contains("1")) {
                if (repeatStr.equals(""))
                    repeatStr = mContext.weekNames[1];
                else
                    repeatStr = repeatStr + "、" + mContext.weekNames[1];
            }
            if (nWeek.contains("2")) {
                if (repeatStr.equals(""))
                    repeatStr = mContext.weekNames[2];
                else
                    repeatStr = repeatStr + "、" + mContext.weekNames[2];
            }
            if (nWeek.contains("3")) {
                if (repeatStr.equals(""))
                    repeatStr = mContext.weekNames[3];
                else
                    repeatStr = repeatStr + "、" + mContext.weekNames[3];
            }
            if (nWeek.contains("4")) {
                if (repeatStr.equals(""))
                    repeatStr = mContext.weekNames[4];
                else
                    repeatStr = repeatStr + "、" + mContext.weekNames[4];
            }
            if (nWeek.contains("5")) {
                if (repeatStr.equals(""))
                    repeatStr = mContext.weekNames[5];
                else
                    repeatStr = repeatStr + "、" + mContext.weekNames[5];
            }
            if (nWeek.contains("6")) {
                if (repeatStr.equals(""))
                    repeatStr = mContext.weekNames[6];
                else
                    repeatStr = repeatStr + "、" + mContext.weekNames[6];
            }
        }

        return repeatStr;
    }

}
