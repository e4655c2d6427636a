/*
 * Keeps the unpacked web resources on the SD card in step with the installed app version.
 * checkWebRes compares the version recorded in the version log with the installed package. If they
 * differ, or if nothing is recorded, it deletes the web folder and web.zip, clears the saved file
 * list, records the new version and sets the guide-image flag. It then calls getWeblist, which
 * copies the bundled assets back to the SD card when the web folder is missing and stores the
 * resulting list in preferences.
 */
package com.lantelor.bbcall.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * web资源压缩包管理工具
 */
public class WebZipTool {

    private Context mContext;  //应用程序的上下文环境

    public WebZipTool(Context context) {
        this.mContext = context;
    }

    public void checkWebRes() {
        try {
            // 获得SP工具类的实例
            SharedPreferencesUtil spUtil = new SharedPreferencesUtil(mContext);

            // oldInfo holds the installed package's info, which is the current side of the
            // comparison.
            PackageInfo oldInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            ArrayList<String> versions = LogFileUtil.rfile(LogFileUtil.VERSION_TXT);
            if (!versions.isEmpty()) {
                // The record is "code,name" on one line. With "12,1.3.0" recorded and build 13
                // installed, the codes differ and the resources are reset. A record with no comma
                // gives an empty name. A non-numeric code throws into the outer catch, which skips
                // everything after it, including the list update.
                String[] readLine = versions.get(0).split(",");
                int oldVersionCode = Integer.valueOf(readLine[0]);   // 之前记录的build号
                String oldVersionName = readLine.length > 1 ? readLine[1] : "";     // 之前记录的版本名称
                int nowVersionCode = oldInfo.versionCode;
                String nowVersionName = oldInfo.versionName;
                if (oldVersionCode != nowVersionCode || !nowVersionName.equals(oldVersionName)) { //版本变化，更新
                    // 更新web路径
                    File file = new File(SDCardPathUtil.getExistSDCardPath() + "/bbcall/web");
                    RecursionDeleteFile(file);
                    // 更新web.zip
                    file = new File(SDCardPathUtil.getExistSDCardPath() + "/bbcall/web.zip");
                    if (file.exists()) {
                        file.delete();
                    }
                    // 更新web下的文件列表
                    spUtil.setWeblist("");
                    // 更新新的版本号
                    LogFileUtil.wfileCover(LogFileUtil.VERSION_TXT, String.valueOf(nowVersionCode) + "," + nowVersionName);
                    // 标记展示欢迎界面
                    spUtil.setShowGuideImg(true);
                }
            } else {
                // 更新web路径
                File file = new File(SDCardPathUtil.getExistSDCardPath() + "/bbcall/web");
                RecursionDeleteFile(file);
                // 更新web.zip
                file = new File(SDCardPathUtil.getExistSDCardPath() + "/bbcall/web.zip");
                if (file.exists()) {
                    file.delete();
                }
                // 更新web下的文件列表
                spUtil.setWeblist("");
                // 更新新的版本号
                LogFileUtil.wfileCover(LogFileUtil.VERSION_TXT, String.valueOf(oldInfo.versionCode) + "," + oldInfo.versionName);
                // 标记展示欢迎界面
                spUtil.setShowGuideImg(true);
            }

            // After a reset the web folder is gone, so this call copies the assets again and saves
            // the fresh list.
            String weblist = getWeblist();
            spUtil.setWeblist(weblist);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 递归删除文件或目录
    private void RecursionDeleteFile(File file) {
        // A path that does not exist is neither a file nor a directory, so it is left alone.
        if (file.isFile()) { //文件
            file.delete(); //如果是文件，直接删除
            return;
        }
        if (file.isDirectory()) { //目录
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete(); //如果是空目录，删除这个目录
                return;
            }
            // Children are deleted first because File.delete fails on a directory that still has
            // entries.
            for (File f : childFile) {
                RecursionDeleteFile(f); //递归删除目录中的子目录下
            }
            file.delete(); //如果是目录，也删除目录
        }
    }

    // 获得目录下文件列表
    private String getWeblist() {
        // 获得SDcard扩展路径
        String sdPath = SDCardPathUtil.getExistSDCardPath();
        if (sdPath == null) {
            return "";
        }

        // web路径
        File f = new File(sdPath + "/bbcall/web");
        if (!f.exists()) { //目录不存在
            // The copy helper's return value becomes the file list; a failed copy yields an empty
            // string.
            return copyAssetsToSD();
        } else {
            ArrayList<String> webflist = LogFileUtil.rfile(LogFileUtil.WEB_FLIST_TXT);
            // An existing folder takes its list from the first line of the web file list log, or
            // an empty string when that log has nothing.
            return webflist == null || webflist.isEmpty() ? "" : webflist.get(0);
        }
    }

    // 将assets里到文件拷贝到sd卡
    private String copyAssetsToSD() {
        try {
            // 创建工具类的实例
            AssetsToSDCardUtil atsUtil = new AssetsToSDCardUtil(mContext);
            // 进行拷贝的逻辑
            return atsUtil.copyAssetsFilesToSD();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    // 将assets里的web资源拷贝到sd卡
    public void copyWebToSD() {
        // 获得SDcard扩展路径
        String sdPath = SDCardPathUtil.getExistSDCardPath();
        if (sdPath != null) {
            // web路径
            File f = new File(sdPath + "/bbcall/web");
            // Unlike getWeblist, this copies the assets but keeps neither the returned list nor
            // any preference change.
            if (!f.exists()) { //目录不存在
                copyAssetsToSD();
            }
        }
    }
}
