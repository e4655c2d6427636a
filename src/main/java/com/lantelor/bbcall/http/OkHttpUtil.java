package com.lantelor.bbcall.http;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * http请求工具（OkHttp），所有方法同步执行，须在子线程中调用
 */
public class OkHttpUtil {

    private static final int TIMEOUT = 15;  //  连接、读取超时（秒）
    private static final String UPLOADED_FILE = "uploadedfile";    //  上传文件的表单名
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private static final OkHttpClient client = new OkHttpClient();

    static {
        client.setConnectTimeout(TIMEOUT, TimeUnit.SECONDS);
        client.setReadTimeout(TIMEOUT, TimeUnit.SECONDS);
        client.setWriteTimeout(TIMEOUT, TimeUnit.SECONDS);
    }

    /**
     * POST表单（application/x-www-form-urlencoded），返回应答内容
     */
    public static String post(String url, Map<String, String> params) throws IOException {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        return client.newCall(request).execute().body().string();
    }

    /**
     * GET，返回应答内容（无内容时为""）
     */
    public static String get(String url) throws IOException {
        return getResponse(url).body().string();
    }

    /**
     * GET，返回应答的字节；非2xx应答抛出IOException，以免把错误页存成文件
     */
    public static byte[] getByte(String url) throws IOException {
        Response response = getResponse(url);
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("Unexpected code " + response);
        }
        return response.body().bytes();
    }

    /**
     * GET，返回应答本身（由调用者检查状态并读取内容）
     */
    public static Response getResponse(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        return client.newCall(request).execute();
    }

    /**
     * multipart上传：params中的表单项，加上文件dirPath + fileName（表单名uploadedfile），返回应答内容
     */
    public static String upload(String url, Map<String, String> params, String dirPath, String fileName) throws IOException {
        File file = new File(dirPath + fileName);
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        builder.addFormDataPart(UPLOADED_FILE, fileName, RequestBody.create(OCTET_STREAM, file));
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        return client.newCall(request).execute().body().string();
    }
}
