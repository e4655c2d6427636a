/*
 * Resolves runtime settings. Two HTTP base URLs and the WebSocket URL are each picked by the
 * build's DEBUG flag, and a JVM system property of the same purpose can override each one. The
 * class also builds the file URL of the web entry page on the SD card and maps the device locale's
 * country to a language code. CHANNEL and VERSION are mutable statics shared across the app.
 */
package com.lantelor.bbcall;

import com.lantelor.bbcall.util.SDCardPathUtil;

public class Constant {

    public static final String TAG = "bbcall";

    public static final boolean DEBUG = BuildConfig.DEBUG;

    private static final boolean IS_LOAD_SD_WEB = true;

    // 测试80
    private static final String BASE_URL_DEBUG_80 = "http://api-test.example/";
    // 正式80
    private static final String BASE_URL_RELEASE_80 = "http://api.example/";

    // 测试18080
    private static final String BASE_URL_DEBUG_18080 = "http://api-test.example:18080/";
    // 正式18080
    private static final String BASE_URL_RELEASE_18080 = "http://api.example:18080/";

    // debug WebSocket
    private static final String WEBSOCKET_URL_DEBUG = "ws://api-test.example:18585";
    // release WebSocket
    private static final String WEBSOCKET_URL_RELEASE = "ws://api.example:18585";


    /**
     * SDCard上的web路径
     */
    public static String getSDCardWebResource() {
        String sd = SDCardPathUtil.getExistSDCardPath();
        return "file:///" + sd + "/bbcall/web/index.html";
    }

    /**
     * Both start at 0 and are public and writable, so their values depend on whichever code
     * assigns them.
     */
    public static int CHANNEL = 0;  // 软件渠道
    public static int VERSION = 0;  // 软件版本

    // 获取语言 0:中文（CN） 1:英文
    public static int getLanguage() {
        // Only the country is checked, not the language: en_US gives 1, while en_AU and zh_CN give
        // 0.
        String language = AppContext.getInstance().getResources().getConfiguration().locale.getCountry();
        if (language == null)
            return 0;
        if (language.equals("GB") || language.equals("UK") || language.equals("US")) // 英国 美国
            return 1;
        return 0;
    }

    // BaseUrl 80
    public static String getBaseUrl_80() {
        // A set "bbcall.url80" property wins. Otherwise, because DEBUG copies BuildConfig.DEBUG
        // (false here), the release base is returned.
        return System.getProperty("bbcall.url80", DEBUG ? BASE_URL_DEBUG_80 : BASE_URL_RELEASE_80);
    }

    // BaseUrl 18080
    public static String getBaseUrl_18080() {
        return System.getProperty("bbcall.url18080", DEBUG ? BASE_URL_DEBUG_18080 : BASE_URL_RELEASE_18080);
    }

    // WebSocketUrl
    public static String getWebSocketUrl() {
        // Same resolution order as the HTTP bases, using the "bbcall.ws" property.
        return System.getProperty("bbcall.ws", DEBUG ? WEBSOCKET_URL_DEBUG : WEBSOCKET_URL_RELEASE);
    }
}
