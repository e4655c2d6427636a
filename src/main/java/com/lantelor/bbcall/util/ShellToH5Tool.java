/*
 * Reads and writes the entry at index 3 of the string array from UserInfoConfTool.rfile(0); the
 * reader returns 1 when that entry is empty or "0", and 0 otherwise.
 */
package com.lantelor.bbcall.util;

import com.lantelor.bbcall.user.UserInfoConfTool;

public class ShellToH5Tool {

    public static int isShowPresetClock(){
        // 配置项为空或为"0"时返回1，否则返回0
        String[] str = UserInfoConfTool.rfile(0);
        String strShowPreset = str[3];
        if(strShowPreset.equals("") || strShowPreset.equals("0")){
            return 1;
        } else {
            return 0;
        }
    }

    public static void setShowPresetClock(int val){
        String[] str = UserInfoConfTool.rfile(0);
        str[3] = String.valueOf(val);
        UserInfoConfTool.wfileCover(0, str);
    }

}
