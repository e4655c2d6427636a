/*
 * Uploads one file from the per-user attachment folder as a multipart POST to the attachment
 * endpoint and returns the URL the server reports, or null on any failure. getParams reads the
 * stored account and password to build two form fields: info is the Base64 of {"acc":...}, and
 * sign is an MD5 hex digest that getMD5 computes over that JSON joined with the password's own
 * MD5. uploadFile writes those fields and then streams the file. It accepts a 200 response whose
 * JSON has errno 0 and takes its "url".
 */
package com.lantelor.bbcall.util;

import android.content.Context;
import android.util.Base64;

import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachFileUploadTools {
    /**
     * Size of each read from the local file while copying it into the request body.
     */
    private static final int DEFAULT_BUFF_SIZE = 8192;// 缓存大小
    private final String PARAM_INFO = "info";// 参数名：info
    private final String PARAM_SIGN = "sign";// 参数名：sign
    private final String UPLOADED_FILE = "uploadedfile";// 参数名：上传文件src
    /**
     * Both timeouts are 15 seconds.
     */
    private static final int READ_TIMEOUT = 15000;// 读取超时,毫秒
    private static final int CONNECTION_TIMEOUT = 15000;// 连接超时,毫秒
    private Context context = null;
    private String serverUrl = null;
    private String fileName = null;
    private UserLoginInfoSPUtil userInfo = null;

    public AttachFileUploadTools(Context context, String fileName) {
        this.context = context;
        this.serverUrl = Constant.getBaseUrl_80() + "itf/attachment/put.php";
        this.fileName = fileName;
        this.userInfo = new UserLoginInfoSPUtil(context);
    }

    /**
     * 上传文件
     *
     * @return 文件上传是否成功:返回后台URL,null:失败
     */
    public String uploadFile() {
        // Stays null unless a 200 response carries errno 0 and a "url" value.
        String attach_url = null;
        HttpURLConnection httpURLConnection = null;
        try {
            // 获取存储卡路径
            String path = SDCardPathUtil.getExistSDCardPath();
            if (null == path) {
                return null;
            }
            // 文件路径
            String attach_path = "/bbcall/" + userInfo.getUid() + "/attachment/";
            String filePath = path + attach_path;

            String lineEnd = "\r\n";
            String twoHyphens = "--";
            String boundary = "******";

            // 获取参数
            List<String> list = getParams();
            // getParams returns either an empty list or exactly [info, sign]. An empty list means
            // the stored account or password is empty, and passing this check makes list.get(0)
            // and list.get(1) safe.
            if (context == null || serverUrl == null || filePath == null
                    || fileName == null || list.isEmpty()) {
                return null;
            }

            attach_url = null;
            URL url = new URL(serverUrl);
            httpURLConnection = (HttpURLConnection) url
                    .openConnection();
            // 设置每次传输的流大小，可以有效防止手机因为内存不足崩溃
            // 此方法用于在预先不知道内容长度时启用没有进行内部缓冲的 HTTP 请求正文的流。
            httpURLConnection.setChunkedStreamingMode(128 * 1024);// 128K
            // 允许输入输出流
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            // 超时
            httpURLConnection.setReadTimeout(READ_TIMEOUT);
            httpURLConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            // 使用POST方法
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Connection", "Keep-alive");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + boundary);

            DataOutputStream dos = new DataOutputStream(
                    httpURLConnection.getOutputStream());
            // Each multipart part opens with "--" plus the boundary, then its headers, a blank
            // line and its content; the boundary text must not occur inside any part.
            dos.writeBytes(twoHyphens + boundary + lineEnd);

            dos.writeBytes("Content-Disposition: form-data; name=\""
                    + PARAM_INFO + "\"" + lineEnd);
            dos.writeBytes(lineEnd);
            dos.writeBytes(list.get(0));
            dos.writeBytes(lineEnd);
            dos.writeBytes(twoHyphens + boundary + lineEnd);

            dos.writeBytes("Content-Disposition: form-data; name=\""
                    + PARAM_SIGN + "\"" + lineEnd);
            dos.writeBytes(lineEnd);
            dos.writeBytes(list.get(1));
            dos.writeBytes(lineEnd);
            dos.writeBytes(twoHyphens + boundary + lineEnd);

            // The file part gives only a name and a filename, with no Content-Type header of its
            // own.
            dos.writeBytes("Content-Disposition: form-data; name=\""
                    + UPLOADED_FILE + "\"; filename=\"" + fileName + "\""
                    + lineEnd);
            dos.writeBytes(lineEnd);

            // 获取要上传的资源
            String srcPath = filePath + fileName;
            // If the file is missing, the FileNotFoundException reaches the outer catch and
            // uploadFile returns null.
            FileInputStream fis = new FileInputStream(srcPath);
            try {
                // 设置每次写入8192bytes
                byte[] buf = new byte[DEFAULT_BUFF_SIZE];
                int count = 0;
                int length = 0;
                while (-1 != (count = fis.read(buf))) {
                    dos.write(buf, 0, count);
                    length += count;
                }
            } finally {
                fis.close();
            }

            dos.writeBytes(lineEnd);
            // A boundary followed by "--" marks the end of the multipart body.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            // 刷新缓冲区
            dos.flush();

            // The response body is read and parsed only for status 200; any other status gives
            // null.
            if (httpURLConnection.getResponseCode() == 200) {
                InputStream inputStream;
                try {
                    inputStream = httpURLConnection.getInputStream();

                    byte[] data = readStream(inputStream);
                    String msg = new String(data);
                    if (msg != null && !msg.equals("")) {
                        try {
                            JSONObject jObject = new JSONObject(msg);
                            // The expected reply looks like {"errno":0,"url":"..."}. A missing
                            // errno or url throws JSONException, which is ignored and leaves
                            // attach_url null.
                            int errno = jObject.getInt("errno");
                            if (errno == 0) {
                                attach_url = jObject.getString("url");
                            }
                        } catch (JSONException e) {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    attach_url = null;
                }
            } else {
                attach_url = null;
            }

            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }

            return attach_url;
        } catch (Exception e) {
            // Failures in building params, connecting or any I/O all collapse into a null result.
            return null;
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * 读取输入流的字节数据
     *
     * @param inStream InputStream
     * @return byte[]
     * @throws Exception
     */
    private byte[] readStream(InputStream inStream) throws Exception {
        // Reads in 1024-byte chunks until end of stream, then closes the stream itself.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        inStream.close();

        return outputStream.toByteArray();
    }

    /**
     * 获取参数（base64编码的info和sign）
     *
     * @return List
     * @throws JSONException
     * @throws NoSuchAlgorithmException
     * @throws UnsupportedEncodingException
     */
    private List<String> getParams() throws JSONException,
            NoSuchAlgorithmException, UnsupportedEncodingException {
        List<String> list = new ArrayList<String>();

        UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(
                context);
        String acc = userInfo.getAcc();
        String pwd = userInfo.getPwd();

        // An empty account or password yields an empty list, which makes uploadFile return null
        // without connecting.
        if (!acc.equals("") && !pwd.equals("")) {
            JSONObject jsonInfo = new JSONObject();
            jsonInfo.put("acc", acc);

            // 对info使用base64进行编码
            String info = Base64.encodeToString(jsonInfo.toString().getBytes(), Base64.DEFAULT);
            // 对pwd使用MD5加密
            String pwdMD5 = getMD5(pwd);
            // 这个是info的数据和MD5加密后的pwd通过字符"&"连接起来后的值
            String signStr = jsonInfo.toString() + "&" + pwdMD5;
            // 再使用MD5进行加密
            String sign = getMD5(signStr);

            list.add(info);
            list.add(sign);
            return list;
        } else {

            return list;
        }

    }

    /**
     * 用于加密
     *
     * @param val 需要加密的数据
     * @return 加密后的数据
     * @throws NoSuchAlgorithmException
     */
    private String getMD5(String val) throws NoSuchAlgorithmException {
        byte[] m = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            m = md5.digest(val.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch does not run in
            // practice and m is set.
            e.printStackTrace();
        }
// calculate md5 function
        StringBuilder hex = new StringBuilder(m.length * 2);
        int i;

        // Each byte is masked to 0..255 and padded to two hex digits. For example, byte -1 becomes
        // 255, giving "ff", and byte 10 gives "0a", so a 16-byte MD5 yields 32 lowercase
        // characters.
        for (byte b : m) {
            i = (b) & 0xFF;
            if (i < 0x10) {
                hex.append("0");
            }

            hex.append(Integer.toHexString(i));
        }

        return hex.toString();
    }

}
