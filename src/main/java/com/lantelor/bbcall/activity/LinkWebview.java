package com.lantelor.bbcall.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.lantelor.bbcall.R;
import com.lantelor.bbcall.util.StatusBarTool;

/**
 * 外部链接页面：用WebView打开extra "link"给出的网址
 */
public class LinkWebview extends Activity implements View.OnClickListener {

	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarTool.setStatusBarBg(this);
		setContentView(R.layout.link_webview);

		Button btn_back = (Button) findViewById(R.id.link_webview_btn_back);
		btn_back.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.link_webview_wv);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// 页面内的链接继续在本页打开，不跳到浏览器
		webView.setWebViewClient(new WebViewClient());

		String link = getIntent().getStringExtra("link");
		if (link != null && !link.equals("")) {
			webView.loadUrl(link);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.link_webview_btn_back) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网页内后退
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}
}
