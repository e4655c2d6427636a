package com.lantelor.bbcall;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a WebView shadow that keeps every message the app sends to the page
 * (loadUrl("javascript:androidCallJs('...')")), decoded back to the JSON that MainActivity.createJson built.
 * Use with @Config(shadows = PageShadow.class).
 */
@Implements(WebView.class)
public class PageShadow extends ShadowWebView {

	private static final String CALL = "javascript:androidCallJs('";

	/** Messages to the page, oldest first, across every WebView. */
	public static final List<JSONObject> sent = new ArrayList<JSONObject>();

	/** The page this WebView shows: the last URL it loaded that is no message to the page. */
	public String page;

	@Implementation
	@Override
	protected void loadUrl(String url) {
		// a page ends loading as on a phone (the app's WebViewClient gets onPageFinished); a message loads no page
		if (url.startsWith("javascript:")) {
			performNoPageLoadClientCallbacks();
		} else {
			page = url;
			performSuccessfulPageLoadClientCallbacks();
		}
		super.loadUrl(url);
		if (url.startsWith(CALL)) {
			String s = url.substring(CALL.length(), url.length() - 2);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '\\' && i + 1 < s.length()) {
					char n = s.charAt(++i);
					sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 't' ? '\t' : n == 'b' ? '\b' : n == 'f' ? '\f' : n);
				} else {
					sb.append(c);
				}
			}
			try {
				sent.add(new JSONObject(sb.toString()));
			} catch (JSONException e) {
				throw new IllegalStateException(sb.toString(), e);
			}
		}
	}

	/** The page sends a command through the bridge the app added as "android"; the main looper then runs it. */
	public static void fromPage(WebView webView, String json) {
		Object bridge = ((ShadowWebView) Shadow.extract(webView)).getJavascriptInterface("android");
		try {
			Method m = bridge.getClass().getDeclaredMethod("msgFromHtml", String.class);
			m.setAccessible(true);
			m.invoke(bridge, json);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		ShadowLooper.idleMainLooper();
	}

	/** The newest message to the page with this com, or null. */
	public static JSONObject last(String com) {
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (com.equals(sent.get(i).optString("com"))) {
				return sent.get(i);
			}
		}
		return null;
	}
}
