/*
 * Uploads the logged-in user's avatar image as a signed multipart POST and downloads other users'
 * avatars into a local folder. On upload, getParams builds an info/sign pair from the stored
 * account and password, and upload sends it with the image file. When the server reports errno 0,
 * upload copies the logo into the per-user folder and updates the user's config record, and the
 * callers then set the upload-success flag to 2. On download, each id/filename pair becomes a GET
 * URL carrying the current uid, and the fetched bytes are written to filePath plus filename. The
 * Thread variants run the same work on the shared HttpAsync executor.
 */
package com.lantelor.bbcall.util;

import android.content.Context;
import android.util.Base64;

import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.http.HttpAsync;
import com.lantelor.bbcall.http.OkHttpUtil;
import com.lantelor.bbcall.user.UserInfoConfTool;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserIconUploadDownloadTools {

    /**
     * Both are in milliseconds (15 seconds) and apply only to the upload connection; downloads go
     * through OkHttpUtil.
     */
    private static final int    CONNECTION_TIMEOUT  = 15000;
    private static final int    READ_TIMEOUT        = 15000;
    /**
     * Size of each read when streaming the image file into the request body.
     */
    private static final int    DEFAULT_BUFF_SIZE   = 8192;

    /**
     * Multipart form field names written into the upload body, in the order info, sign, file.
     */
    private final String PARAM_INFO = "info";
    private final String PARAM_SIGN = "sign";
    private final String UPLOADED_FILE = "uploadedfile";

    /**
     * Used to read stored login info; upload returns 0 without any request when it is null.
     */
    public Context mContext;

    public UserIconUploadDownloadTools(Context context) {
        this.mContext = context;
    }

    /**
     * 上传用户头像的接口，全异步
     * @param filePath 待上传文件路径
     * @param uid 用户id
     * @param filename   图片名
     */
    public void uploadFileThread(String filePath, Integer uid, String filename){
        // Runs on the shared executor; any exception is printed and dropped, so the caller never
        // learns the outcome.
        HttpAsync.executorService.execute(new Runnable() {
            public Integer result = 0;
            @Override
            public void run() {
                try {
                    result = upload(filePath, uid, filename);
                    // Only result 1 sets the flag to 2; result 1 means errno 0, logo copied and
                    // config record rewritten.
                    if(1 == result){
                        UserLoginInfoSPUtil spUtil = new UserLoginInfoSPUtil(mContext);
                        spUtil.setUserIconUploadSuc(2);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    result = 0;
                }
            }
        });
    }

    /**
     * 上传用户头像接口，非异步
     */
    public void uploadFileNotThread(String filePath, Integer uid, String filename){
        // Runs the network upload on the calling thread, so it must not be called on the Android
        // main thread, which rejects network I/O.
        Integer result = 0;
        try {
            result = upload(filePath, uid, filename);
            if(1 == result){
                UserLoginInfoSPUtil spUtil = new UserLoginInfoSPUtil(mContext);
                spUtil.setUserIconUploadSuc(2);
            }

        }catch (Exception e){
            e.printStackTrace();
            result = 0;
        }
    }

    /**
     * @param filePath 目标文件路径
     * @param filename 目标文件名称
     */
    protected Integer upload(String filePath, Integer uid, String filename) throws NoSuchAlgorithmException, JSONException, IOException {

        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // Each part starts with "--" + boundary + CRLF, and the body ends with "--" + boundary +
        // "--" + CRLF.
        String boundary = "******";
        Integer result = 0;
        // getParams returns an empty list when the account or password is empty, which makes
        // upload return 0 before connecting.
        List<String> keyList = getParams();
        if(mContext == null || filePath == null || filename == null || keyList.isEmpty()){
            return Integer.valueOf(0);
        }
        File fDir = new File(filePath);
        // The request is sent only when filePath already exists or mkdirs creates it; otherwise
        // result stays 0.
        if(null == fDir || fDir.exists() || fDir.mkdirs()){
            String request_path = Constant.getBaseUrl_80() + "itf/user/put.php";
            URL url = new URL(request_path);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // Chunked streaming in 128 KB chunks sends the body without buffering it all or
            // needing a Content-Length.
            httpURLConnection.setChunkedStreamingMode(128*1024);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setReadTimeout(READ_TIMEOUT);
            httpURLConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Connection", "Keep-alive");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            // 请求包体数据
            try {
            DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());

            //参数
            //info
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"" + PARAM_INFO + "\"" + lineEnd);
            dos.writeBytes(lineEnd);
            // Index 0 is info and index 1 is sign, in the order getParams adds them.
            dos.writeBytes(keyList.get(0));
            dos.writeBytes(lineEnd);

            //sign
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"" + PARAM_SIGN + "\"" + lineEnd);
            dos.writeBytes(lineEnd);
            dos.writeBytes(keyList.get(1));
            dos.writeBytes(lineEnd);

            //上传文件
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"" + UPLOADED_FILE
                    + "\"; filename=\"" + filename + "\"" + lineEnd);
            dos.writeBytes(lineEnd);
            // filePath is joined directly, so it must end with a separator: "/sdcard/x/" + "a.png"
            // gives "/sdcard/x/a.png".
            String srcPath = filePath + filename;

            FileInputStream fis = new FileInputStream(srcPath);
            byte[] buffer = new byte[DEFAULT_BUFF_SIZE];
            int count = 0, counter = 0;
            try {
                // Copies in reads of up to 8192 bytes; a 20000-byte file goes as 8192, 8192, then
                // 3616.
                while ((count = fis.read(buffer)) != -1) {
                    dos.write(buffer, 0, count);
                    counter += count;
                }
            } finally {
                fis.close();
            }

            dos.writeBytes(lineEnd);
            // The closing delimiter with trailing "--" must follow the file bytes and their CRLF
            // to end the multipart body.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            dos.flush();

            // Any status other than 200 leaves result at 0.
            if (httpURLConnection.getResponseCode() == 200) {

                try {
                    // 获取返回数据
                    InputStream is = httpURLConnection.getInputStream();
                    byte[] responseData = readStream(is);
                    // Decoded with the platform default charset.
                    String respPack = new String(responseData);

                    if (respPack != null && !respPack.equals("")) {
                        JSONObject responseJson = null;
                        try {
                            responseJson = new JSONObject(respPack);
                            // getInt throws JSONException when errno is missing; it is caught
                            // below and result stays 0.
                            if (responseJson.getInt("errno") == 0) {
                                //复制图片到用户目录下
                                copyUserLogo(uid);

                                //同时更新本地用户配置文件
                                String[] userrecord = UserInfoConfTool.rfile(uid);
                                // Sets index 1 of the record returned by UserInfoConfTool.rfile to
                                // "1", then wfileCover writes the whole array back.
                                userrecord[1] = "1";
                                UserInfoConfTool.wfileCover(uid, userrecord);

                                // Reached only after the copy and config write finish; an
                                // exception in copyUserLogo is caught by the outer catch and
                                // result stays 0.
                                result = 1;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            } finally {
                // Runs in finally, so the connection is released even when writing the body
                // throws.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }

        return result;
    }

    /**
     * 把图片上传成功的logo拷贝到自己的图片文件夹下
     * @throws IOException
     */
    private void copyUserLogo(int uid) throws IOException {
        // For uid 42, the name is "42logo.png", copied from .../bbcall/web/res/imgs/42logo.png to
        // .../bbcall/42/logo/42logo.png.
        String logoname = uid+"logo.png";
        String web_user_logo_path = SDCardPathUtil.getExistSDCardPath() + "/bbcall/web/res/imgs/";
        String user_logo_path = SDCardPathUtil.getExistSDCardPath() + "/bbcall/"+uid+"/logo/";
        // Both directories are created first so the stream paths can open.
        File fDir = new File(web_user_logo_path);
        if(!fDir.exists()){
            fDir.mkdirs();
        }

        FileChannel inChannel, outChannel;
        fDir = new File(user_logo_path);
        if(!fDir.exists()){
            fDir.mkdirs();
        }
        File dbf = new File(web_user_logo_path+logoname);
        File dbb = new File(user_logo_path+logoname);
        // If the source logo is absent, this throws FileNotFoundException outside the try, and the
        // exception propagates to upload.
        inChannel = new FileInputStream(dbf).getChannel();
        outChannel = new FileOutputStream(dbb).getChannel();
        try {
            // Copies the whole file in one call; a failure here is printed, not rethrown, and both
            // channels are still closed in finally.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }

    }

    /**
     * ids and filenames are parallel arrays; when their lengths differ, nothing is downloaded.
     */
    public void downloadFileThread(final String filePath, final Integer[] ids, final String[] filenames){
        HttpAsync.executorService.execute(new Runnable() {
            @Override
            public void run() {
                if(ids.length == filenames.length){
                    File fDir = new File(filePath);
                    if(null != fDir && !fDir.exists()){
                        fDir.mkdirs();
                    }

                    UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
                    // The stored uid of the logged-in user goes into every request as the
                    // requester.
                    Integer uid = userInfo.getUid();

                    for(int i=0; i< ids.length; i++){
                        Integer target_id = ids[i];
                        String filename = filenames[i];
                        try {
                            // A failure on one file is printed and the loop moves on to the next
                            // pair.
                            download( filePath, uid, target_id,  filename);
                        }catch (IOException e){
                            e.printStackTrace();
                        }

                    }

                }

            }
        });
    }

    /**
     * Same as downloadFileThread but blocking on the calling thread, including the network
     * fetches.
     */
    public void downloadFileNotThread(final String filePath, final Integer[] ids, final String[] filenames){

        if(ids.length == filenames.length){
            File fDir = new File(filePath);
            if(null != fDir && !fDir.exists()){
                fDir.mkdirs();
            }

            UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
            Integer uid = userInfo.getUid();

            for(int i=0; i< ids.length; i++){
                Integer target_id = ids[i];
                String filename = filenames[i];
                try {
                    download( filePath, uid, target_id,  filename);
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }

    }

    private void download(String filePath, Integer uid, Integer target_id, String filename) throws IOException{

        try {
            // Only the filename is URL-encoded: uid 7, target 9, fn "a b.png" gives
            // ...get.php?uid=7&target_id=9&fn=a+b.png.
            String path = Constant.getBaseUrl_80() + "itf/user/get.php?uid=" + uid + "&target_id=" + target_id + "&fn=" + URLEncoder.encode(filename, "utf-8");
            // Saved as filePath + filename, replacing any existing file of that name.
            String saveFilePath = filePath + filename;
            download(path, saveFilePath);
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }

    }

    private void download(String url, String saveFilePath){
        try {
            // The whole response is held in memory before writing; an IOException from the fetch
            // is swallowed and no file is created.
            byte[] binaryData = OkHttpUtil.getByte(url);
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            File file = new File(saveFilePath);

            try {
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);
                bos.write(binaryData);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing the buffered stream flushes its bytes into fos before fos is closed.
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
            }

        }catch (IOException e){

        }

    }

    /**
     * Returns [info, sign], or an empty list when the stored account or password is empty.
     */
    private List<String> getParams() throws JSONException, NoSuchAlgorithmException, UnsupportedEncodingException {

        List<String> list = new ArrayList<String>();

        UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
        String acc = userInfo.getAcc();
        String pwd = userInfo.getPwd();

        if (acc.equals("")
                || pwd.equals("")) {
            return list;
        }

        JSONObject jsonInfo = new JSONObject();
        jsonInfo.put("acc", acc);

        // Base64.DEFAULT inserts line breaks, including a trailing newline, into the info value.
        String info = Base64.encodeToString(jsonInfo.toString().getBytes(), Base64.DEFAULT);
        String pwdMD5 = getMD5(pwd);
        // sign is the MD5 hex of the JSON text, then "&", then the MD5 hex of the password.
        String signStr = jsonInfo.toString() + "&" + pwdMD5;
        String sign = getMD5(signStr);

        list.add(info);
        list.add(sign);

        return list;

    }

    private String getMD5(String val) throws NoSuchAlgorithmException {

        byte[] m = null;
        try {
            m = MessageDigest.getInstance("MD5").digest(val.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Writes each byte as two lowercase hex digits, zero-padded so 0x0A gives "0a"; the 16 MD5
        // bytes become 32 characters.
        StringBuilder hex = new StringBuilder(m.length * 2);
        for (byte b : m) {
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }

    // 将输入的流转换成byte数组
    private byte[] readStream(InputStream inStream) throws Exception {

        // Reads to end of stream in 1 KB chunks, then closes the input stream.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        inStream.close();

        return outputStream.toByteArray();

    }

}
