/*
 * Downloads logo images from the server into a folder, one file per requested user id.
 * downloadFileNotThread pairs each id with a filename and reads the logged-in uid. For each pair
 * it builds a get.php URL, fetches it through OkHttpUtil and writes the body to filePath plus
 * filename, one after another on the calling thread.
 */
package com.lantelor.bbcall.util;

import android.content.Context;

import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.http.OkHttpUtil;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.squareup.okhttp.Response;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserGetLogoTools {
    public Context mContext;

    /**
     * 构造方法
     *
     * @param mContext 子类上下文对象
     */
    public UserGetLogoTools(Context mContext) {
        this.mContext = mContext;
    }

    public void downloadFileNotThread(String filePath, Integer[] ids, String[] filenames){
        // ids and filenames are matched by index; if their lengths differ, nothing is downloaded
        // and the folder is not created.
        if(ids.length == filenames.length){
            File fDir = new File(filePath);
            if (fDir != null && !fDir.exists()) {
                fDir.mkdirs();
            }
            UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
            Integer uid = userInfo.getUid();
            for(int i=0; i<ids.length; i++){
                Integer target_id = ids[i];
                String filename = filenames[i];
                try {
                    // A failure for one id is printed and the loop moves on to the next.
                    download(filePath, uid, target_id, filename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void download(String filePath, Integer uid, Integer target_id, String filename) throws IOException {
        //从服务器下载Logo图片
        String url;
        // Compares intValue so boxed Integers are matched by value rather than identity. The own
        // logo omits fid: uid 7 with target 7 gives ...uid=7&type=logo, while target 12 adds
        // &fid=12.
        if(uid.intValue() == target_id.intValue()){
            url = Constant.getBaseUrl_80() + "itf/user/get.php?uid="+uid+"&type=logo";
        }else{
            url = Constant.getBaseUrl_80() + "itf/user/get.php?uid="+uid+"&type=logo&fid="+target_id;
        }
        // Plain concatenation, so filePath must end with a separator, as in "/a/logo/" + "12.png".
        String saveFilePath = filePath + filename;
        download(url, saveFilePath);
    }

    private void download(String url, String saveFilePath) {
        try {
            Response response = OkHttpUtil.getResponse(url);
            if (response != null) {
                String result = response.toString();
                // Detects a 404 through Response.toString(), which includes code=...; it closes
                // the body and leaves any existing file untouched.
                if (result.contains("code=404")) {
                    response.body().close();
                    return;
                }
                if (response.isSuccessful()) {
                    // Reads the whole body into memory, then overwrites the file at saveFilePath.
                    byte[] binaryData = response.body().bytes();
                    File file = new File(saveFilePath);
                    BufferedOutputStream bos = null;
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        bos = new BufferedOutputStream(fos);
                        bos.write(binaryData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Closing bos flushes its buffer into fos and closes fos too, so the later
                        // fos.close() has no further effect.
                        if (bos != null) {
                            try {
                                bos.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                } else {
                    // Other non-success codes also only close the body and write nothing.
                    response.body().close();
                }
            }
        } catch (IOException e) {
        }
    }






}
