/*
 * Downloads attachment files into a per-user attachment folder on the storage card, naming each
 * file by the text after the last "=" in its URL. downloadAudio and downloadPic check the network
 * state, the storage path and whether the file already exists. When the file is absent they call
 * download, which wraps downloadFile. downloadFile rebuilds the same path, checks that the target
 * stays inside the folder, fetches the bytes through OkHttpUtil.getByte and writes them, deleting
 * the file if writing fails.
 */
package com.lantelor.bbcall.util;

import android.content.Context;

import com.lantelor.bbcall.http.OkHttpUtil;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 下载附件文件.
 * <p/>
 * 1.判断网络状态,如果网络状态不可用,不进行任何操作 2.判断存储卡目录,如果存储卡目录不存在,不进行任何操作 3.判断文件是否存在,如果文件存在,不进行任何操作
 */
public class AttachFileDownloadTools {

    private Context mContext;
    private UserLoginInfoSPUtil userInfo = null;

    public AttachFileDownloadTools(Context context) {
        this.mContext = context;
        // The uid from this login store forms part of every attachment path, so it selects which
        // user's folder is read and written.
        userInfo = new UserLoginInfoSPUtil(mContext);
    }

    /**
     * 下载文件
     *
     */
    private void download(final String url_path) {
        try {
            // An IOException from downloadFile is only printed, so callers get no sign that the
            // download failed.
            downloadFile(url_path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void downloadFile(String url_path) throws IOException {
        // 获取存储卡路径
        String path = SDCardPathUtil.getExistSDCardPath();
        if (null == path) {
            return;
        }

        // 文件路径
        String attach_path = "/bbcall/" + userInfo.getUid() + "/attachment/";
        String filePath = path + attach_path;

        // 文件保存完整路径
        String filename = url_path.substring(url_path.lastIndexOf("=") + 1);
        String saveFilePath = filePath + filename;
        File file = new File(saveFilePath);
        // Names such as "../x" would resolve outside the attachment folder; they are rejected
        // before any network request is made.
        if (!isInsideFolder(new File(filePath), file)) {
            return;
        }

        // 获取文件二进制流
        byte[] binaryData = OkHttpUtil.getByte(url_path);
        // 写文件到本地
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        // Becomes true only after the write and flush both succeed.
        boolean written = false;
        try {
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(binaryData);
            bos.flush();
            written = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Removing the incomplete file matters because downloadAudio and downloadPic skip any
            // file that exists, so a partial file would never be fetched again.
            if (!written) {
                file.delete();
            }
        }
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        // The appended separator rejects a sibling such as "attachmentX" that shares the prefix.
        // It also rejects the folder itself, which is what an empty name (a URL ending in "=")
        // resolves to.
        return target.startsWith(base + File.separator);
    }

    /**
     * 下载Audio
     *
     * @param attach_voice_url
     */
    public void downloadAudio(String attach_voice_url) {
        // 网络状态是否可用
        int nState = CheckNetStateUtil.getNetState(mContext);
        // With no network nothing is done, and the caller is not told.
        if (nState == CheckNetStateUtil.NO_INTERNET_STATE) {
            return;
        }

        // 获取存储卡路径
        String path = SDCardPathUtil.getExistSDCardPath();
        if (null == path) {
            return;
        }

        // 文件路径
        String filepath = path + "/bbcall/" + userInfo.getUid() + "/attachment/";

        // 获取文件全路径
        String filename = attach_voice_url.substring(attach_voice_url.lastIndexOf("=") + 1);
        // The same folder and name rule as downloadFile, so an existing file here means that
        // download would write to the same place.
        File f = new File(filepath + filename);
        // 判断文件是否存在
        if (!f.exists()) {
            // 下载文件
            download(attach_voice_url);
        }
    }

    /**
     * 下载Picture
     *
     * @param attach_pic_url
     */
    public void downloadPic(String attach_pic_url) {
        // 网络状态是否可用
        int nState = CheckNetStateUtil.getNetState(mContext);
        if (nState == CheckNetStateUtil.NO_INTERNET_STATE) {
            return;
        }

        // 获取存储卡路径
        String path = SDCardPathUtil.getExistSDCardPath();
        if (null == path) {
            return;
        }

        // 文件路径
        String filepath = path + "/bbcall/" + userInfo.getUid() + "/attachment/";

        // 获取文件全路径
        String filename = attach_pic_url.substring(attach_pic_url.lastIndexOf("=") + 1);
        File f = new File(filepath + filename);
        // 判断文件是否存在
        if (!f.exists()) {
            // 下载文件
            download(attach_pic_url);
        }
    }

}
